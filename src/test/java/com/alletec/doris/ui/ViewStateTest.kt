/*
 * Drives the mobile view-state machine, the controls' auto-hide timer and the keyboard shortcut
 * dispatcher with events, and checks the states and callbacks they produce. The listener
 * registered in init records every state the shared manager announces in heard, so the list shows
 * which transitions were notified and which were not. The timer and dispatcher tests build their
 * own objects. The timer runs on the main looper, which Robolectric idles by hand. The dispatcher
 * reads the screen-reader flag through a lambda, so a test can flip that flag between key presses.
 */
package com.alletec.doris.ui

import android.os.Looper
import android.view.KeyEvent
import com.alletec.doris.ui.view.plugin.mobile.MobileKeyEventDispatcher
import com.alletec.doris.ui.view.plugin.viewstate.MobileStateChangingEvent
import com.alletec.doris.ui.view.plugin.viewstate.MobileViewState
import com.alletec.doris.ui.view.plugin.viewstate.MobileViewStateManager
import com.alletec.doris.ui.view.plugin.viewstate.StateChangingEvent
import com.alletec.doris.ui.view.plugin.viewstate.ViewState
import com.alletec.doris.ui.view.plugin.viewstate.ViewStateListener
import com.alletec.doris.ui.view.plugin.viewstate.ViewTimerManager
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The mobile view-state machine, the controls' auto-hide timer and the keyboard shortcuts. */
@RunWith(RobolectricTestRunner::class)
class ViewStateTest {

    /**
     * The manager and dispatcher read its screen and ads sub-models, so the tests set those fields
     * directly.
     */
    private val viewModel = DorisViewModel()
    private val manager = MobileViewStateManager(viewModel)
    /**
     * Every notified state, in order; a repeated entry would mean a repeated notification.
     */
    private val heard = mutableListOf<ViewState>()

    init {
        // Registered before any test body runs, so the first mutate is already heard.
        manager.addStateListener(object : ViewStateListener {
            override fun onStateChanged(state: ViewState) {
                heard.add(state)
            }
        })
    }

    @Test
    fun tapsShowControlsTimeoutHidesThemAndListenersHearOnlyChanges() {
        // From the initial state, Prepare gives Preparing and the first tap gives Controls.
        manager.mutate(StateChangingEvent.Prepare)
        manager.mutate(StateChangingEvent.TapOnControl)
        // A second tap keeps Controls, and the listener hears nothing for it.
        manager.mutate(StateChangingEvent.TapOnControl)
        manager.mutate(StateChangingEvent.UserInteractionEnd)
        assertEquals(listOf(ViewState.Preparing, ViewState.Controls, ViewState.UiHidden), heard)

        // Unlike mutate, this notifies even with no change, so heard grows to four entries and
        // repeats UiHidden.
        manager.forceNotifyStateChange()
        assertEquals(ViewState.UiHidden, heard.last())
        assertEquals(4, heard.size)
    }

    @Test
    fun errorAndRestartHoldUntilThePlayerPreparesAgain() {
        // Error holds against taps and hide requests.
        manager.mutate(StateChangingEvent.Error)
        manager.mutate(StateChangingEvent.TapOnControl)
        manager.mutate(StateChangingEvent.HideUi)
        assertEquals(ViewState.Error, manager.state)

        // Restart likewise ignores a seek start; only Prepare leaves it.
        manager.mutate(StateChangingEvent.Restart)
        manager.mutate(StateChangingEvent.SeekingStarted)
        assertEquals(ViewState.Restart, manager.state)

        manager.mutate(StateChangingEvent.Prepare)
        assertEquals(ViewState.Preparing, manager.state)
    }

    @Test
    fun playlistCountdownAndOverlaysAreLeftOnlyByTheirOwnEvents() {
        manager.mutate(StateChangingEvent.TapOnControl)
        // The playlist is entered from Controls, and the end of a user interaction does not close
        // it; only PlaylistCollapsed returns to Controls.
        manager.mutate(MobileStateChangingEvent.PlaylistDragged)
        manager.mutate(StateChangingEvent.UserInteractionEnd)
        assertEquals(ViewState.Playlist, manager.state)
        manager.mutate(MobileStateChangingEvent.PlaylistCollapsed)
        assertEquals(ViewState.Controls, manager.state)

        // The countdown ignores taps and is left only when it is dismissed, which returns to
        // Controls.
        manager.mutate(MobileStateChangingEvent.CountdownShown)
        manager.mutate(StateChangingEvent.TapOnControl)
        assertEquals(MobileViewState.CountDown, manager.state)
        manager.mutate(MobileStateChangingEvent.CountdownDismissed)
        assertEquals(ViewState.Controls, manager.state)
    }

    @Test
    fun externalOverlayTakesTheLandscapeFormAndFollowsRotation() {
        // The overlay's form is picked from the screen state at the moment the overlay is shown.
        viewModel.screenStateViewModel.isLandscape = true
        manager.mutate(MobileStateChangingEvent.ExternalOverlayShown)
        assertEquals(MobileViewState.ExternalLandscapeOverlay, manager.state)

        viewModel.screenStateViewModel.isLandscape = false
        // A Rotation event reads the orientation again and swaps to the portrait form of the
        // overlay.
        manager.mutate(MobileStateChangingEvent.Rotation)
        assertEquals(MobileViewState.ExternalOverlay, manager.state)

        manager.mutate(MobileStateChangingEvent.ExternalOverlayDismissed)
        assertEquals(ViewState.Controls, manager.state)
    }

    @Test
    fun controlsHideAfterThreeSecondsTenWithAScreenReaderAndNotWhileHeld() {
        var timeouts = 0
        val timer = ViewTimerManager()
        timer.setOutput { timeouts++ }
        val looper = shadowOf(Looper.getMainLooper())

        // Entering Controls arms the timer: nothing after 2_900 ms and one timeout by 3_100 ms, so
        // the delay is 3 s.
        timer.onStateChanged(ViewState.Controls)
        looper.idleFor(Duration.ofMillis(2_900))
        assertEquals(0, timeouts)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals(1, timeouts)

        // With a screen reader the delay becomes 10 s: no timeout after 5 s, and one more by 11 s.
        timer.updateTimeOutMs(true)
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(1, timeouts)
        looper.idleFor(Duration.ofSeconds(6))
        assertEquals(2, timeouts)

        timer.updateTimeOutMs(false)
        // An interaction in progress stops the timer, so 10 s pass with no timeout.
        timer.onStateChangingEvent(StateChangingEvent.UserInteractionBegan)
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(2, timeouts)

        // With the UI hidden, the timer stays off.
        timer.onStateChanged(ViewState.UiHidden)
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(2, timeouts)
    }

    @Test
    fun keyboardShortcutsPlayPauseAndSeekUnlessLeftToFocusNavigation() {
        var talkBack = false
        val calls = mutableListOf<String>()
        // The lambda is read on each key, so changing talkBack takes effect on the next press.
        val dispatcher = MobileKeyEventDispatcher({ talkBack }, viewModel)
        dispatcher.setOutput(object : MobileKeyEventDispatcher.Output {
            override fun onPlayPausePressed() { calls.add("playPause") }
            override fun onSeekForward() { calls.add("forward") }
            override fun onSeekBackward() { calls.add("backward") }
            override fun onInteraction() { calls.add("interaction") }
        })
        // Shortcuts are active in the Controls state.
        dispatcher.onStateChanged(ViewState.Controls)

        // Space down toggles play and pause; the key-up is consumed without a second call.
        assertTrue(dispatcher.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE)))
        assertTrue(dispatcher.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE)))
        // Right seeks forward and J seeks backward; handled shortcuts report no separate
        // interaction.
        assertTrue(dispatcher.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)))
        assertTrue(dispatcher.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J)))
        assertEquals(listOf("playPause", "forward", "backward"), calls)

        calls.clear()
        talkBack = true
        // With a screen reader, the arrow is left for focus navigation (not consumed) but still
        // counts as an interaction, as do an arrow during an ad and an unmapped key.
        assertFalse(dispatcher.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)))
        talkBack = false
        viewModel.adsStateViewModel.isAdPlaying = true
        assertFalse(dispatcher.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)))
        assertFalse(dispatcher.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
        assertEquals(listOf("interaction", "interaction", "interaction"), calls)

        // In the Error state, even space is not consumed.
        dispatcher.onStateChanged(ViewState.Error)
        assertFalse(dispatcher.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE)))
    }
}

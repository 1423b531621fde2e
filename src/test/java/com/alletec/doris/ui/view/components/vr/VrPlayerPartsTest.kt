/*
 * Builds the VR playback controls and bottom view inside a real activity and drives them as the
 * controller's pointer would, with clicks and hover events. The controls test records Output calls
 * to show which action the centre button requests in each playback state. It also checks the hover
 * scale once the animation has finished. The bottom view test checks that the component parents
 * the playlist. It then checks that hover enter and exit toggle the expanded state, while every
 * hover event counts as an interaction.
 */
package com.alletec.doris.ui.view.components.vr

import android.app.Activity
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.vr.controls.VrPlaybackControlsComponent
import com.alletec.doris.ui.view.components.vr.controls.VrPlaybackControlsView
import com.alletec.doris.ui.view.components.vr.playlist.VrBottomView
import com.alletec.doris.ui.view.components.vr.playlist.VrBottomViewComponent
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The VR player's parts as VrMaxComponents puts them, driven by the controller's pointer. */
@RunWith(RobolectricTestRunner::class)
class VrPlayerPartsTest {

    private val viewModel = DorisViewModel()
    private lateinit var parent: FrameLayout

    @Before
    fun setUp() {
        viewModel.mediaViewModel.updateVideoType(VideoType.VOD)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        parent = FrameLayout(activity)
        activity.setContentView(parent)
    }

    /**
     * Sends one hover event at (1, 1) in the view's own coordinates and recycles it after
     * dispatch.
     */
    private fun hover(view: View, action: Int) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, 1f, 1f, 0)
        event.source = InputDevice.SOURCE_MOUSE // a pointer: generic motion goes to hover dispatch
        view.dispatchGenericMotionEvent(event)
        event.recycle()
    }

    @Test
    fun centreControlsAskToPauseWhilePlayingAndToPlayWhilePausedAndGrowUnderThePointer() {
        val view = VrPlaybackControlsView(parent, viewModel)
        parent.addView(view)
        val controls = VrPlaybackControlsComponent(view)
        val calls = mutableListOf<String>()
        controls.setOutput(object : VrPlaybackControlsComponent.Output {
            override fun onPlay() { calls += "play" }
            override fun onPause() { calls += "pause" }
            override fun onRewind() { calls += "rewind" }
            override fun onForward() { calls += "forward" }
        })
        val play = view.findViewById<View>(R.id.button_play)!!

        // While playing, the centre button asks to pause; while paused, it asks to play.
        controls.showPlaying()
        play.performClick()
        controls.showPaused()
        play.performClick()
        // The rewind and forward wrappers each report their own action.
        view.findViewById<View>(R.id.rewind_wrapper)!!.performClick()
        view.findViewById<View>(R.id.forward_wrapper)!!.performClick()
        assertEquals(listOf("pause", "play", "rewind", "forward"), calls)

        hover(play, MotionEvent.ACTION_HOVER_ENTER)
        // One second lets the scale animation finish: hovering grows the button to 1.1, and
        // leaving returns it to 1.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(1.1f, play.scaleX, 0.001f)
        hover(play, MotionEvent.ACTION_HOVER_EXIT)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(1f, play.scaleX, 0.001f)
    }

    @Test
    fun bottomViewHoldsThePlaylistAndExpandsWhileThePointerIsOverIt() {
        val view = VrBottomView(parent, viewModel)
        parent.addView(view)
        val playlist = FrameLayout(parent.context)
        // The component adds the playlist as a child of the bottom view.
        VrBottomViewComponent(view, playlist)
        assertEquals(view, playlist.parent)

        val states = mutableListOf<Boolean>()
        var interactions = 0
        view.onExpandStateChanged = { states += it }
        view.setOnInteraction { interactions++ }

        // Enter expands and exit collapses, and the move in between changes nothing; each of the
        // three events is still reported as an interaction.
        hover(view, MotionEvent.ACTION_HOVER_ENTER)
        hover(view, MotionEvent.ACTION_HOVER_MOVE)
        hover(view, MotionEvent.ACTION_HOVER_EXIT)

        assertEquals(listOf(true, false), states)
        assertEquals(3, interactions)
    }
}

/*
 * Puts views into MainActivity with setContentView, sends key down and up through its
 * dispatchKeyEvent, and checks where focus lands and whether the down press was consumed. Three
 * cases are covered. A column tagged "focusTrapDialog" keeps arrows inside and turns Escape into
 * Back. At a page edge, up goes into a TopBar and down wraps to the first focusable view. With
 * FocusTrapController.isPlayerFocusTrapped set, Tab cycles inside an RNPlayerView and arrows are
 * left unhandled. The static flag is reset after each test so it cannot leak into the next.
 */
package com.ixvotro.dicemobile.focus

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.ixvotro.dicemobile.focus.focustrap.FocusTrapController
import com.telrorix.app.MainActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Keys reach FocusNavigator the way the app gets them: through the launcher activity's dispatchKeyEvent. */
@RunWith(RobolectricTestRunner::class)
class FocusNavigatorTest {

    /**
     * Empty subclasses: only their class, TopBar or RNPlayerView, differs from a plain
     * LinearLayout, and the tests rely on that to mark the top bar and the player.
     */
    class TopBar(context: Context) : LinearLayout(context)
    class RNPlayerView(context: Context) : LinearLayout(context)

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @After
    fun releasePlayer() {
        FocusTrapController.isPlayerFocusTrapped = false
    }

    /**
     * isFocusableInTouchMode lets requestFocus succeed even when the window is in touch mode.
     */
    private fun button() = Button(activity).apply { isFocusableInTouchMode = true }

    /**
     * Stacks views vertically at 200 by 60 each, into a new LinearLayout or into the one given, so
     * a TopBar or RNPlayerView can serve as a column.
     */
    private fun column(vararg views: View, into: LinearLayout = LinearLayout(activity)) = into.apply {
        orientation = LinearLayout.VERTICAL
        views.forEach { addView(it, LinearLayout.LayoutParams(200, 60)) }
    }

    private fun show(root: View) {
        activity.setContentView(root)
        // Robolectric's activity reports the focus it is told of, not the window's: tell it each move.
        root.viewTreeObserver.addOnGlobalFocusChangeListener { _, now -> shadowOf(activity).setCurrentFocus(now) }
        // Idling the main looper lets layout finish before any focus is requested.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun press(keyCode: Int, meta: Int = 0): Boolean {
        // Only the down event's result is returned; the up event is sent so each press is
        // complete.
        val handled = activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta))
        activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta))
        return handled
    }

    @Test
    fun trapKeepsArrowsInsideAndEscapeGoesBack() {
        val (first, last, outside) = listOf(button(), button(), button())
        // The native id tag marks this column as the trap; outside sits below it and must not take
        // focus.
        val trap = column(first, last).apply { setTag(com.facebook.react.R.id.view_tag_native_id, "focusTrapDialog") }
        show(column(trap, outside))
        first.requestFocus()

        assertTrue(press(KeyEvent.KEYCODE_DPAD_DOWN))
        assertTrue(last.isFocused)
        assertTrue(press(KeyEvent.KEYCODE_DPAD_DOWN)) // the edge: consumed, focus stays
        assertTrue(last.isFocused)
        assertFalse(press(KeyEvent.KEYCODE_A)) // other keys are left to the focused view
        assertFalse(activity.isFinishing)
        // Escape is consumed and the activity starts finishing, as Back would do.
        assertTrue(press(KeyEvent.KEYCODE_ESCAPE))
        assertTrue(activity.isFinishing) // Escape became Back
    }

    @Test
    fun pageEdgesWrapDownToTheTopAndUpToTheTopBar() {
        val (content, menu) = listOf(button(), button())
        // The TopBar sits after the content in the tree, yet pressing up from the content still
        // moves into it.
        show(column(content, column(menu, into = TopBar(activity))))
        content.requestFocus()

        assertTrue(press(KeyEvent.KEYCODE_DPAD_UP)) // nothing above: into the TopBar
        assertTrue(menu.isFocused)
        assertTrue(press(KeyEvent.KEYCODE_DPAD_DOWN)) // nothing below: back to the first focusable view
        assertTrue(content.isFocused)
    }

    @Test
    fun trappedPlayerCyclesTabAndLeavesArrowsToAndroid() {
        val (play, seek, outside) = listOf(button(), button(), button())
        show(column(column(play, seek, into = RNPlayerView(activity)), outside))
        FocusTrapController.isPlayerFocusTrapped = true
        // seek is the player's last view: Tab wraps to play, and Shift+Tab goes back to seek.
        seek.requestFocus()

        assertTrue(press(KeyEvent.KEYCODE_TAB))
        assertTrue(play.isFocused) // wrapped within the player
        assertTrue(press(KeyEvent.KEYCODE_TAB, KeyEvent.META_SHIFT_ON))
        assertTrue(seek.isFocused)
        // Calls FocusNavigator directly: a down arrow in the trapped player returns false, leaving
        // it to Android's own focus search.
        assertFalse(FocusNavigator.handleKeyEvent(activity, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)))
    }
}

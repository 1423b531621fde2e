/*
 * Builds the TV time bar and the forward/rewind indicator inside a real activity with television
 * resources, then drives them with key events and looper time. The time bar test records its
 * Output callbacks as strings, so one list shows how D-pad presses add up to a seek, when the seek
 * is committed, and how fast-seek presses fill the arrows. The indicator test checks the seek text
 * and that the hide delay counts from the latest seek. Both tests rely on the VOD video type set
 * in setUp.
 */
package com.alletec.doris.ui.view.components.tv

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.timebar.base.ISeekableTimeBarComponent
import com.alletec.doris.ui.view.components.tv.controls.TvForwardRewindIndicatorComponent
import com.alletec.doris.ui.view.components.tv.controls.TvForwardRewindIndicatorView
import com.alletec.doris.ui.view.components.tv.timebar.ProgressiveSeekArrowsView
import com.alletec.doris.ui.view.components.tv.timebar.TvTimeBarComponent
import com.alletec.doris.ui.view.components.tv.timebar.TvTimeBarView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The TV player's parts as TvMaxComponents puts them on a television screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvPlayerPartsTest {

    private val viewModel = DorisViewModel()
    private lateinit var parent: FrameLayout

    @Before
    fun setUp() {
        // The video type is set before any view is built, so the views start in VOD mode.
        viewModel.mediaViewModel.updateVideoType(VideoType.VOD)
        // A set-up activity gives the views a window to attach to.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        parent = FrameLayout(activity)
        activity.setContentView(parent)
    }

    /**
     * Runs the main-looper tasks due within ms; with the default 0, only tasks already due run.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun dpadPressesOnTheTimeBarAccumulateCommitAndFastSeekFillsTheArrows() {
        val view = TvTimeBarView(parent, viewModel)
        parent.addView(view)
        val timeBar = TvTimeBarComponent(view)
        val calls = mutableListOf<String>()
        timeBar.setOutput(object : ISeekableTimeBarComponent.Output {
            override fun onSeekStarted(pressCount: Int, accumulatedOffsetMs: Long, position: Long, duration: Long) {
                calls += "started $accumulatedOffsetMs $position"
            }
            override fun onSeekUpdated(pressCount: Int, accumulatedOffsetMs: Long, position: Long, duration: Long) {
                calls += "updated $accumulatedOffsetMs $position"
            }
            override fun onSeekCommitted(position: Long, duration: Long) {
                calls += "committed $position"
            }
            override fun onFastSeekStarted(direction: Int, speed: Int) {
                calls += "fast $direction $speed"
            }
        })
        // The player stands at 100_000 of 600_000 ms before any press.
        timeBar.updatePosition(0L, 100_000L, 100_000L, 600_000L)
        idle()

        // Each press adds 30_000 ms to the run: the first press starts the seek at 130_000 and the
        // second updates it to 160_000.
        for (i in 1..2) {
            timeBar.feedKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
            timeBar.feedKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT))
        }
        // The player, still at 100 s, ticks during the run: the next press steps from the run's position.
        timeBar.updatePosition(0L, 100_000L, 100_000L, 600_000L)
        idle()
        // The third press gives 190_000, built on the run's 160_000 and not on the player's
        // 100_000.
        timeBar.feedKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        timeBar.feedKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT))
        // The run commits 800 ms after the last press: at 799 ms nothing is committed, and one
        // more millisecond commits 190_000.
        idle(799)
        assertEquals(listOf("started 30000 130000", "updated 60000 160000", "updated 90000 190000"), calls)
        idle(1)
        assertEquals("committed 190000", calls.last())

        // Fast forward: the arrows show the direction and one filled arrow per speed tier.
        timeBar.feedKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD))
        // The first fast-forward press gives direction 1, speed tier 1 and one filled arrow.
        val arrows = view.findViewById<ProgressiveSeekArrowsView>(R.id.fastSeekIndicatorView)!!
        assertEquals("fast 1 1", calls.last())
        assertEquals(View.VISIBLE, arrows.visibility)
        assertEquals(ProgressiveSeekArrowsView.Direction.FORWARD, arrows.direction)
        assertEquals(1, arrows.filledCount)
        // A second press moves to tier 2, with two filled arrows and a "2x" label.
        timeBar.feedKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD))
        assertEquals(2, arrows.filledCount)
        assertEquals("2x", view.findViewById<TextView>(R.id.seekLabelView)!!.text.toString())
    }

    @Test
    fun forwardRewindIndicatorShowsTheSeekAndHidesItself() {
        val view = TvForwardRewindIndicatorView(parent, viewModel)
        parent.addView(view)
        val indicator = TvForwardRewindIndicatorComponent(view)
        // The indicator shows milliseconds as whole seconds with a sign.
        val seekText = view.findViewById<TextView>(R.id.doris_tv_forward_rewind_indicator_seek_text)!!

        // 90_000 ms reads "+90s"; the later rewind of 30_000 ms reads "-30s".
        indicator.showForward(90_000L)
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("+90s", seekText.text.toString())

        // A new seek before the hide keeps it up for another full delay.
        idle(TvForwardRewindIndicatorView.HIDE_DELAY_MS - 100)
        // This rewind comes 100 ms before the indicator would hide, and it restarts the delay.
        indicator.showRewind(30_000L)
        assertEquals("-30s", seekText.text.toString())
        // Twice (delay − 100) after the first show it is still up, because only delay − 100 has
        // passed since the second show.
        idle(TvForwardRewindIndicatorView.HIDE_DELAY_MS - 100)
        assertEquals(View.VISIBLE, view.visibility)
        // The remaining 100 ms completes the delay.
        idle(100)
        assertEquals(View.GONE, view.visibility)

        indicator.showForward(10_000L)
        // Hiding at once skips the delay.
        indicator.hideImmediately()
        assertEquals(View.GONE, view.visibility)
    }
}

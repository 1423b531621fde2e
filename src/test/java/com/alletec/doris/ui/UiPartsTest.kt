/*
 * Checks several small UI pieces through their public calls under Robolectric: a countdown view
 * fed by the view model's countdown state, the surface host's child order and touch routing, the
 * live-edge tolerance, and the rules by which translations, watermarks, annotations and display
 * types are read. Each test builds its own objects on the shared application context. Time-driven
 * behaviour is advanced by idling the main looper, not by waiting.
 */
package com.alletec.doris.ui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.alletec.doris.ui.entity.annotation.Annotation
import com.alletec.doris.ui.entity.watermark.WatermarkImage
import com.alletec.doris.ui.utils.DisplayTypeUtils
import com.alletec.doris.ui.view.components.mobile.countdown.CountdownView
import com.alletec.doris.ui.view.host.DorisCoordinatorLayout
import com.alletec.doris.ui.view.host.PlayerSurfaceHost
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.immutable.TranslationViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType
import com.alletec.doris.utils.LiveEdgeHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The countdown, surface host, live edge and the UI entities' rules. */
@RunWith(RobolectricTestRunner::class)
class UiPartsTest {

    /**
     * The application context is enough here, because none of these views needs an activity
     * window.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val viewModel = DorisViewModel()
    private val parent = FrameLayout(context)

    @Test
    fun countdownTicksTheTimeLeftAndEndsOnceAtTheScheduledTime() {
        // 90_090_000 ms is 1 day, 1 hour, 1 minute and 30 seconds, so days, hours and minutes all
        // read "01" right after the start; the 30 extra seconds keep the minute from dropping
        // before the check.
        viewModel.countdownStateViewModel.update(true, System.currentTimeMillis() + 90_090_000L)
        val view = CountdownView(parent, viewModel)
        var ends = 0
        // The lambda counts how often the view reports that the countdown has ended.
        view.startCountdown { ends++ }
        val days = view.findViewById<TextView>(com.alletec.doris.ui.R.id.daysValue).text.toString()
        val hours = view.findViewById<TextView>(com.alletec.doris.ui.R.id.hoursValue).text.toString()
        val minutes = view.findViewById<TextView>(com.alletec.doris.ui.R.id.minutesValue).text.toString()
        assertEquals(listOf("01", "01", "01"), listOf(days, hours, minutes))
        assertEquals(0, ends)

        // Moving the target into the past makes the next tick find no time left.
        viewModel.countdownStateViewModel.update(true, System.currentTimeMillis() - 1)
        // Idling 2 s twice lets several ticks run; ends staying at 1 shows the end is reported
        // once, not on every later tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, ends)
        assertEquals("00", view.findViewById<TextView>(com.alletec.doris.ui.R.id.secondsValue).text.toString())
    }

    @Test
    fun surfaceHostStacksVideoAdsAndControlsInItsLayout() {
        val root = DorisCoordinatorLayout(context)
        val host = PlayerSurfaceHost(root)
        // Index 0 is the video frame, 1 the ad container and 2 the host itself, which is drawn
        // last and so lies on top.
        assertSame(host.contentFrame, root.getChildAt(0))
        assertSame(host.adViewGroup, root.getChildAt(1))
        assertSame(host, root.getChildAt(2))
        assertSame(root, host.rootView)
        assertEquals(View.GONE, host.secondarySurfaceView.visibility)
    }

    @Test
    fun aPressOnAnAdButtonGoesThroughTheControlsLayerToIt() {
        val root = DorisCoordinatorLayout(context)
        val host = PlayerSurfaceHost(root)
        val touches = mutableListOf<Int>()
        // The click listener makes the button clickable; the touch listener returns false, so it
        // only records events and does not consume them.
        host.adViewGroup.addView(View(context).apply {
            setOnClickListener {}
            setOnTouchListener { _, event -> touches += event.actionMasked; false }
        }, FrameLayout.LayoutParams(20, 20))
        // Measuring and laying out at 100 by 100 gives the children real bounds, which hit testing
        // needs to find a child under the touch.
        root.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 100, 100)
        val now = SystemClock.uptimeMillis()
        // A press at (10, 10) lands inside the 20 by 20 ad button, which sits beneath the controls
        // layer at index 2.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { root.dispatchTouchEvent(MotionEvent.obtain(now, now, it, 10f, 10f, 0)) }
        assertEquals(listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), touches)
    }

    @Test
    fun liveEdgeAllowsTheStartOffsetPlusFiveSeconds() {
        val holder = LiveEdgeHolder()
        // The start offset is 60_000 − 50_000 = 10_000 ms behind the end, so the allowed distance
        // from the end is 15_000 ms.
        holder.onTimelineReady(defaultPosition = 50_000L, duration = 60_000L)
        // At duration 62_000, 47_000 is exactly 15_000 behind the end and still counts, while
        // 46_000 is 16_000 behind and does not.
        assertTrue(holder.isOnLiveEdge(currentPosition = 52_000L, duration = 62_000L))
        assertTrue(holder.isOnLiveEdge(currentPosition = 47_000L, duration = 62_000L))
        assertFalse(holder.isOnLiveEdge(currentPosition = 46_000L, duration = 62_000L))
        // Near the DVR start, 4_000 ms counts and 6_000 does not, so the bound lies between the
        // two.
        assertTrue(holder.isOnDvrStart(4_000L))
        assertFalse(holder.isOnDvrStart(6_000L))
    }

    @Test
    fun entitiesParseAndPlaceAsTheUiReadsThem() {
        // The lookup order the asserts show is the supplied map first, then a built-in text, then
        // the key itself.
        val translations = TranslationViewModel(mapOf("live" to "En directo"))
        assertEquals("En directo", translations["live"])
        assertEquals("Skip intro", translations["skipIntro"])
        assertEquals("noSuchKey", translations["noSuchKey"])

        // Position and dimension come from lower-case strings as enums; a zero size ratio or
        // missing fields make the watermark invalid.
        val watermark = WatermarkImage("https://x/logo.png", "bottom_left", "height", 0.1f)
        assertEquals(WatermarkImage.Position.BOTTOM_LEFT, watermark.position)
        assertEquals(WatermarkImage.Dimension.HEIGHT, watermark.dimension)
        assertTrue(WatermarkImage.isValid(watermark))
        assertFalse(WatermarkImage.isValid(watermark.copy(sizeRatio = 0f)))
        assertFalse(WatermarkImage.isValid(WatermarkImage(null, null, null, 0.1f)))

        val vod = Annotation.Builder().setPosition(30_000L).build()
        // A live annotation is placed by its timestamp relative to the reference time
        // (1_000_500_000 − 1_000_000_000 = 500_000), while a VOD annotation keeps its own
        // position.
        val live = Annotation.Builder().setPosition(30_000L).setLiveTimestamp(1_000_500_000L).build()
        assertEquals(30_000L, vod.getTimeBarPosition(1_000_000_000L))
        assertEquals(500_000L, live.getTimeBarPosition(1_000_000_000L))

        // Only a change between REGULAR and MAX counts as a rotation; a change to MINIPLAYER, or
        // no change, does not.
        assertTrue(DisplayTypeUtils.isRotation(DisplayType.REGULAR, DisplayType.MAX))
        assertFalse(DisplayTypeUtils.isRotation(DisplayType.REGULAR, DisplayType.MINIPLAYER))
        assertFalse(DisplayTypeUtils.isRotation(DisplayType.MAX, DisplayType.MAX))
    }
}

/*
 * Feeds gridData JSON through the app package's own view manager into an EpgView laid out in a 720
 * by 480 frame. It then checks scrollToDate and scrollToNow by which program is leftmost in the
 * first row, at what pixel offset, and which of the to-now icon and current-time line is shown.
 * The other tests call the layout helpers directly: row layout, category ordering,
 * offset-to-program mapping and scroll clamping. Pixel expectations go through Utils.millisToPx.
 */
package com.telrorix.vespergrid

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.google.gson.JsonParser
import com.telrorix.app.MainActivity
import com.telrorix.app.MainApplication
import com.telrorix.app.host.HostReactContext
import com.telrorix.app.host.Json
import com.telrorix.vespergrid.epgview.EpgManager
import com.telrorix.vespergrid.epgview.EpgView
import com.telrorix.vespergrid.epgview.data.EpgData
import com.telrorix.vespergrid.epgview.data.EpgData.EpgProgram
import com.telrorix.vespergrid.epgview.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class GalrefenGridViewTest {

    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val min = 60_000L
    private val hour = 60 * min

    /**
     * Converts a duration to view pixels the way the grid does and truncates to Int, so the
     * expectations hold at any screen density.
     */
    private fun px(millis: Long) = Utils.millisToPx(millis, app).toInt()

    /**
     * Runs the main looper's queued work, so posted layout and scrolling finish before the next
     * check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Suppress("UNCHECKED_CAST")
    @Test
    fun gridDataScrollToDateAndScrollToNowThroughThePackage() {
        val now = System.currentTimeMillis()
        // This is the top of the current hour minus two hours. At 14:37 it is 12:00, so P1 to P6
        // cover 12:00 to 18:00 and the present falls in P3.
        val start = now - now % hour - 2 * hour
        val programs = (0 until 6).joinToString(",") {
            """{"id": ${it + 1}, "title": "P${it + 1}", "startTime": ${start + it * hour}, "endTime": ${start + (it + 1) * hour}}"""
        }
        val grid = Json.toReadable(JsonParser.parseString("""{"startTime": $start, "endTime": ${start + 6 * hour},
            "channels": [{"id": 1, "name": "News", "programs": [$programs]}, {"id": 2, "name": "Film", "category": "Movies"}]}""")) as ReadableMap

        val context = HostReactContext(app) {}
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val manager = app.appPackage.createViewManagers(context).single { it.name == "GalrefenGridView" } as ViewManager<View, *>
        val view = manager.createView(1, ThemedReactContext(context, activity), null, null, null) as EpgView
        activity.setContentView(FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(720, 480)) })
        manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("gridData", grid)))
        idle()

        val rows = view.findViewById<RecyclerView>(R.id.epg_vertical_view)
        val names = (0 until rows.childCount).map { rows.getChildAt(it) }.map {
            (it.findViewById<TextView>(R.id.channel_name_view) ?: it.findViewById(R.id.category_name_view)).text.toString()
        }
        // The channel without a category comes first, then the Movies header followed by its
        // channel.
        assertEquals(listOf("News", "Movies", "Film"), names)
        // Finds the program view in the first row with the smallest left edge. A negative left
        // means the row is scrolled past that program's start.
        fun leftmost(): Pair<String, Int> {
            val row = rows.getChildAt(0).findViewById<ViewGroup>(R.id.epg_row_view)
            val first = (0 until row.childCount).map { row.getChildAt(it) }.minBy { it.left }
            return first.findViewById<TextView>(R.id.program_title).text.toString() to first.left
        }
        val toNow = view.findViewById<View>(R.id.epg_to_now_icon)
        val nowLine = view.findViewById<View>(R.id.epg_current_time_indicator)

        // The target lies 10 minutes into P4, which starts three hours after start. So P4 should
        // sit leftmost with its first 10 minutes off screen.
        manager.receiveCommand(view, "scrollToDate", JavaOnlyArray.of((start + 3 * hour + 10 * min).toDouble()))
        idle()
        assertEquals("P4" to -px(10 * min), leftmost())
        assertEquals(View.VISIBLE, toNow.visibility)
        assertEquals(View.GONE, nowLine.visibility)

        // The command reads the clock somewhere between before and after, so the offset is checked
        // against a range. Now minus start minus two hours is the time into P3, for example 37
        // minutes at 14:37.
        val before = System.currentTimeMillis()
        manager.receiveCommand(view, "scrollToNow", JavaOnlyArray.of())
        val after = System.currentTimeMillis()
        idle()
        val (title, left) = leftmost()
        assertEquals("P3", title)
        assertTrue("$left", -left in px(before - start - 2 * hour)..px(after - start - 2 * hour))
        assertEquals(View.GONE, toNow.visibility)
        assertEquals(View.VISIBLE, nowLine.visibility)
    }

    private fun program(id: Long, from: Long, to: Long) = EpgProgram(id, "P$id", from, to, to - from)

    @Test
    fun rowsAreLaidEndToEndOverTheWindow() {
        // Programs are sorted by start within the window 0..100. P1 becomes 0..10 and P2 starts
        // where P1 ends and runs to 30, width 20. Fillers cover 30..50 and 80..90, P3 is 50..80,
        // P4 is cut at 100 to width 10, and P5 at 200 is outside.
        val row = EpgData.layOutRow(
            listOf(program(3, 50, 80), program(1, -20, 10), program(2, 5, 30), program(4, 90, 130), program(5, 200, 210)),
            0, 100,
        )
        // cut to the window and to the program before; gaps filled; programs outside dropped
        assertEquals(listOf(1L to 10L, 2L to 20L, -31L to 20L, 3L to 30L, -81L to 10L, 4L to 10L), row.map { it.id to it.millisForWidth })
        assertEquals(listOf(false, false, true, false, true, false), row.map { it.isEmpty })
        // A null list gives one placeholder over the whole window, while an empty list gives one
        // empty filler of the same 100.
        val unknown = EpgData.layOutRow(null, 0, 100).single()
        assertEquals(true to 100L, unknown.isPlaceholder to unknown.millisForWidth)
        assertEquals(100L, EpgData.layOutRow(emptyList(), 0, 100).single { it.isEmpty }.millisForWidth)

        val channels = listOf("a" to "Sport", "b" to null, "c" to "Film", "d" to "Sport").mapIndexed { i, (name, category) ->
            EpgData.EpgChannel(i, name, null, false, false, category, emptyList())
        }
        // The channel without a category leads. Then each category follows in order of first
        // appearance with its channels under it: Sport with a and d, then Film with c.
        assertEquals(listOf("b", "Sport", "a", "d", "Film", "c"), EpgData(0, 1, channels).buildSortedCategoriesAndChannelsItems().map {
            (it as? EpgData.EpgChannel)?.name ?: (it as EpgData.EpgCategory).title
        })
    }

    @Test
    fun scrollOffsetsMapToProgramsAndStayInsideTheGrid() {
        val programs = listOf(program(1, 0, 30 * min), program(2, 30 * min, 90 * min))
        // A negative offset clamps to the start of the first program. 30 minutes lands exactly on
        // P2, and 200 minutes clamps to P2's 60-minute width.
        assertEquals(0 to 0, Utils.getPositionAndOffset(app, programs, -5))
        assertEquals(0 to px(10 * min), Utils.getPositionAndOffset(app, programs, px(10 * min)))
        assertEquals(1 to 0, Utils.getPositionAndOffset(app, programs, px(30 * min)))
        assertEquals(1 to px(60 * min), Utils.getPositionAndOffset(app, programs, px(200 * min)))

        // The clock lambda answers 0, and the window is four hours long starting at hour 1000.
        val manager = EpgManager { 0L }.apply { startTime = 1000 * hour; endTime = 1000 * hour + 4 * hour }
        val viewport = px(60 * min)
        assertEquals(px(90 * min), manager.scrollXForTime(app, 1000 * hour + 90 * min, viewport))
        assertEquals(0, manager.scrollXForTime(app, 999 * hour, viewport))
        // Past the end, the scroll clamps to the window width minus the one-hour viewport: four
        // hours minus one is px(180 minutes). Before the start it is 0.
        assertEquals(px(180 * min), manager.scrollXForTime(app, 1010 * hour, viewport))
    }
}

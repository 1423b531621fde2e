/*
 * Drives the upcoming-events widget through ScriptHost. A script sets the localisation, hands over
 * the events JSON and renders the widget's service, and the helper keeps only the output lines
 * that start with row. The tests check each row's day, weekday, title and live badge, that ended
 * or unreadable events get no row, and that a row's click URI resolves to MainActivity. The data
 * source holder is cleared after each test.
 */
package com.telrorix.widget

import android.content.Intent
import android.net.Uri
import com.google.gson.JsonParser
import com.telrorix.app.MainActivity
import com.telrorix.app.MainApplication
import com.telrorix.app.host.ScriptHost
import com.telrorix.widget.data.WidgetDataSourceHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpcomingWidgetTest {

    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * Collects every line the host prints; rows keeps only those beginning with row.
     */
    private val lines = mutableListOf<String>()

    @After
    fun dropHeldSources() = WidgetDataSourceHolder.getInstance().clear()

    private fun rows(events: String): List<String> {
        ScriptHost(app, File(".")) { lines += it }.run(JsonParser.parseString("""[
            {"call": "UpcomingWidgetModule.setLocalisation", "args": [{"translation": {"translation_title": "T",
              "translation_no_result": "N"}, "language": "en", "region": "GB", "isRtl": false}]},
            {"call": "UpcomingWidgetModule.setUpcomingEvents", "args": [$events]},
            {"widget": "com.telrorix.widget.provider.upcoming.UpcomingWidgetService"}]""").asJsonArray)
        return lines.filter { it.startsWith("row ") }
    }

    @Test
    fun rowsShowDayTimeTitleAndLiveBadge() {
        // UTC makes the day and weekday in each row independent of the machine's time zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"))
        // 2099-06-06 17:00 UTC, an hour long; and an event running from 2020 to 2100
        val rows = rows("""[{"id": "a", "title": "Opener", "startDate": "4084448400000", "endDate": "4084452000000"},
            {"id": "b", "title": "Live now", "startDate": "1577836800000", "endDate": "4102444800000"}]""")
        assertEquals(2, rows.size)
        assert(rows[0].startsWith("row 0 [\"6\",\"Sat\",\"Opener\"")) { rows[0] }
        // The event that started in 2020 and ends in 2100 is running now, so LIVE stands right
        // before its title.
        assert(rows[1].contains("\"LIVE\",\"Live now\"")) { rows[1] }
    }

    @Test
    fun endedAndUnreadableEventsGetNoRow() {
        // The first event ended an hour after it began in 2020, and the second has a fractional
        // start date. Only Later should get a row.
        val rows = rows("""[{"id": "old", "title": "Over", "startDate": "1577836800000", "endDate": "1577840400000"},
            {"id": "bad", "title": "Bad date", "startDate": "12.5", "endDate": "4102444800000"},
            {"id": "ok", "title": "Later", "startDate": "4084448400000", "endDate": "4084452000000"}]""")
        assertEquals(1, rows.size)
        assert(rows.single().contains("\"Later\"")) { rows.single() }
    }

    @Test
    fun rowOpensTheAppAtItsEvent() {
        val row = rows("""[{"id": "e7", "title": "Final", "startDate": "4084448400000", "endDate": "4084452000000"}]""").single()
        assert(row.endsWith(" click galrefen://live/e7?fromWidget=1")) { row }
        // The click URI must be one that the app's manifest routes to MainActivity.
        val opens = app.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse("galrefen://live/e7?fromWidget=1")), 0)
        assertEquals(MainActivity::class.java.name, opens?.activityInfo?.name)
    }
}

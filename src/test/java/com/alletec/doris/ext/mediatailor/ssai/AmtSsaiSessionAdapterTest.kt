/*
 * Checks that the MediaTailor SSAI adapter turns avails from a real MediaTailor SDK session into
 * player ad breaks. It also checks that the adapter follows the current advert as the playhead
 * moves. setUp serves a catalogue with one avail at 20 s holding two ads, and builds a test player
 * whose extension wraps the adapter. session() creates the SDK session on the backend and forwards
 * its ad observer callbacks to the adapter. The test then pushes playhead times and idles the main
 * looper after each, so queued work runs before the assertions.
 */
package com.alletec.doris.ext.mediatailor.ssai

import android.os.Looper
import backend.BackendServer
import com.alletec.doris.entity.AdType
import com.alletec.doris.ext.AdTestPlayer
import com.amazon.mediatailorsdk.AdData
import com.amazon.mediatailorsdk.AdObserver
import com.amazon.mediatailorsdk.MediaTailor
import com.amazon.mediatailorsdk.Session
import com.amazon.mediatailorsdk.SessionConfiguration
import com.amazon.mediatailorsdk.SessionFeatures
import com.amazon.mediatailorsdk.SessionReportingMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files

/** The MediaTailor session adapter fed by a MediaTailor session on the ad endpoints' tracking JSON. */
@RunWith(RobolectricTestRunner::class)
class AmtSsaiSessionAdapterTest {
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var backend: BackendServer
    private lateinit var adPlayer: AdTestPlayer

    @Before
    fun setUp() {
        val catalogue = tmp.newFile("catalogue.json").toPath()
        Files.writeString(
            catalogue,
            """{"ads": {"vod": {"contentUrl": "/media/3s.wav", "breaks": [
              {"id": "avail-1", "startMs": 20000, "ads": [
                {"id": "a1", "durationMs": 10000, "skipOffsetMs": 5000, "clickThrough": "https://brand.example"},
                {"id": "a2", "durationMs": 5000}]}
            ]}}}""",
        )
        // Port 0 lets the system choose a free port, and baseUrl() reports it.
        backend = BackendServer.start(0, catalogue)
        // The factory receives what the test player passes in and wraps it in the adapter under
        // test.
        adPlayer = AdTestPlayer("${backend.baseUrl()}/media/3s.wav", AdType.AMT_SSAI) { AmtSsaiSessionAdapter(it) }
    }

    @After
    fun tearDown() {
        adPlayer.player.release()
        backend.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun session(adapter: AmtSsaiSessionAdapter): Session {
        var session: Session? = null
        val features = SessionFeatures.Builder().reportingMode(SessionReportingMode.SERVER).build()
        MediaTailor.createSession(
            SessionConfiguration.Builder().sessionInitUrl("${backend.baseUrl()}/ads/vod/session").sessionFeatures(features).build(),
        ) { created, _ -> session = created }
        // createSession answers through a callback, so this polls for up to 5 s, idling the main
        // looper so callbacks posted there can run. If no session arrives, session!! throws.
        val deadline = System.currentTimeMillis() + 5_000
        while (session == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            idle()
        }
        return session!!.also {
            // Only the three callbacks the adapter handles are forwarded, and the replacement flag
            // and timing arguments are dropped.
            it.addAdObserver(object : AdObserver() {
                override fun onNewAd(adData: AdData, isReplacement: Boolean) = adapter.onNewAd(adData)
                override fun onAdStart(adData: AdData, timeSinceRequest: Double, browserOverlayOpenTime: Double) = adapter.onAdStart(adData)
                override fun onAdEnd(adData: AdData) = adapter.onAdEnd(adData)
            })
        }
    }

    @Test
    fun availsBecomeBreaksAndABreakIsWatchedAfterItsLastAd() {
        val adapter = adPlayer.extension.adapter as AmtSsaiSessionAdapter
        adapter.onSessionPrepared()
        val session = session(adapter)
        // Tracking data arrives asynchronously, hence the polling loop that follows.
        session.updateAdTrackingInfo()
        val player = adPlayer.player
        val deadline = System.currentTimeMillis() + 5_000
        while (player.adBreaks.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            idle()
        }
        val adBreak = player.adBreaks.single()
        assertEquals(20_000, adBreak.startMs)
        // 15 000 is a1's 10 000 plus a2's 5 000.
        assertEquals(15_000, adBreak.durationMs)
        assertEquals(listOf("a1", "a2"), adBreak.adverts.map { it.adId })
        // a2 starts in the break where a1's 10 000 ms end.
        assertEquals(listOf(0L, 10_000L), adBreak.adverts.map { it.startInBreakMs })
        assertEquals(5_000, adBreak.adverts[0].skipOffsetMs)
        assertEquals("https://brand.example", adBreak.adverts[0].clickThrough?.clickThroughUrl)

        // The playhead is in seconds: 21.0 is 1 s into the avail at 20 s, inside a1 (20–30 s).
        session.onPlayheadUpdate(21.0)
        idle()
        assertEquals("a1", player.sessionManager.session.currentAdvert?.adId)
        // 31.0 falls in a2 (30–35 s), and the break stays active because its last ad has not
        // ended.
        session.onPlayheadUpdate(31.0)
        idle()
        assertEquals("a2", player.sessionManager.session.currentAdvert?.adId)
        assertEquals(true, player.adBreaks.single().isActive)
        // 36.0 is past the avail's end at 35 s: there is no current advert and the break is marked
        // inactive.
        session.onPlayheadUpdate(36.0)
        idle()
        assertNull(player.sessionManager.session.currentAdvert)
        assertEquals(false, player.adBreaks.single().isActive)
    }
}

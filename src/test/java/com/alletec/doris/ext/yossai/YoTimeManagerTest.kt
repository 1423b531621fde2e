/*
 * Checks how the velnodex time manager moves seeks around ad breaks, how it treats watched breaks,
 * and that the event observer reports one start and end per break. The session comes from the
 * backend's VMAP. setUp builds the ad test player with the velnodex session adapter and a time
 * manager over its extension, set up for HLS VOD. Each test first gets a session from session(),
 * and setupWithSession then copies its breaks into the player.
 */
package com.alletec.doris.ext.yossai

import android.os.Looper
import android.widget.FrameLayout
import androidx.media3.common.C
import backend.BackendServer
import com.alletec.doris.ExoDoris
import com.alletec.doris.common.ad.interactive.InteractiveAdManager
import com.alletec.doris.common.ad.ui.DorisAdOverlayFactory
import com.alletec.doris.entity.AdType
import com.alletec.doris.ext.AdTestPlayer
import com.alletec.doris.ext.yossai.internal.YoTimeManager
import com.alletec.doris.internal.DorisAdHandler
import com.velnodex.admanagement.AdBreak
import com.velnodex.admanagement.Session
import com.velnodex.admanagement.SessionVOD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files

/**
 * The velnodex time manager, session adapter and event observer on an ExoDoris, with a velnodex
 * session read from the ad endpoints' VMAP: a pre-roll at 0 and a mid-roll at 20 s, 10 s each.
 */
@RunWith(RobolectricTestRunner::class)
class YoTimeManagerTest {
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var backend: BackendServer
    private lateinit var player: ExoDoris
    private lateinit var timeManager: YoTimeManager

    @Before
    fun setUp() {
        val catalogue = tmp.newFile("catalogue.json").toPath()
        Files.writeString(
            catalogue,
            """{"ads": {"vod": {"contentUrl": "http://127.0.0.1/media/3s.wav", "breaks": [
              {"id": "preroll", "startMs": 0, "ads": [{"id": "pre-1", "durationMs": 10000}]},
              {"id": "midroll-1", "startMs": 20000, "ads": [{"id": "mid-1", "durationMs": 10000, "skipOffsetMs": 5000}]}
            ]}}}""",
        )
        backend = BackendServer.start(0, catalogue)
        val adPlayer = AdTestPlayer("${backend.baseUrl()}/media/3s.wav", AdType.YO_SSAI) { YoSsaiSessionAdapter(it) }
        player = adPlayer.player
        timeManager = YoTimeManager(adPlayer.extension)
        timeManager.setup(C.CONTENT_TYPE_HLS, Session.PlaybackMode.VOD)
    }

    @After
    fun tearDown() {
        player.release()
        backend.stop()
    }

    private fun session(): Session {
        var session: Session? = null
        // create answers through a callback, so the loop waits up to 5 s while idling the main
        // looper. A session that never arrives, or is not INITIALISED, fails the test.
        SessionVOD.create("${backend.baseUrl()}/ads/vod/vmap", Session.SessionProperties()) { session = it.payload }
        val deadline = System.currentTimeMillis() + 5_000
        while (session == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return session!!.also { assertEquals(Session.SessionState.INITIALISED, it.sessionState) }
    }

    @Test
    fun seekOverAnUnwatchedBreakPlaysItFirstThenGoesOn() {
        val session = session()
        timeManager.setupWithSession(C.TIME_UNSET, session)
        // The session's breaks are copied into player.adBreaks, keeping their start positions.
        assertEquals(listOf(0L, 20_000L), player.adBreaks.map { it.startMs })
        assertEquals("mid-1", player.adBreaks[1].adverts.single().adId)

        // Places the playhead at 12 000, between the pre-roll's end at 10 000 and the mid-roll at
        // 20 000.
        timeManager.onPlayerDidSeek(false, 12_000)
        // A seek from 12 000 to 45 000 crosses the unwatched mid-roll at 20 000. The seek is moved
        // to 20 000, and 45 000 is kept as a pending seek.
        assertEquals(20_000, timeManager.onPlayerSeekTo(C.TIME_UNSET, 45_000))
        assertEquals(45_000, timeManager.getPendingSnapSeekMs())
        // Landing inside an unwatched break plays it from its start, with nothing pending after.
        assertEquals(20_000, timeManager.onPlayerSeekTo(C.TIME_UNSET, 25_000))
        // 25 000 lies inside the mid-roll (20 000–30 000), so the seek lands at its start and the
        // earlier pending 45 000 is cleared.
        assertEquals(C.TIME_UNSET, timeManager.getPendingSnapSeekMs())
        // Seeking back over nothing goes where asked.
        assertEquals(15_000, timeManager.onPlayerSeekTo(C.TIME_UNSET, 15_000))

        // The break ends: the pending seek is carried out.
        timeManager.onPlayerSeekTo(C.TIME_UNSET, 45_000)
        timeManager.onAdvertBreakEnd()
        // The pending seek is carried out on the main looper, so the looper is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(C.TIME_UNSET, timeManager.getPendingSnapSeekMs())
        // The pending target is reached, and nothing is left pending.
        assertEquals(45_000, timeManager.getCurrentPositionMs())
        assertEquals(false, timeManager.getCurrentFragment(45_000)!!.isAd)
        // 45 000 is content, while 25 000 is still inside the mid-roll.
        assertEquals(true, timeManager.getCurrentFragment(25_000)!!.isAd)
    }

    @Test
    fun watchedBreaksAreNotPlayedAgain() {
        val session = session()
        timeManager.setupWithSession(C.TIME_UNSET, session)
        // Marks every linear break watched in the session, and updateWithSession passes that to
        // player.adBreaks.
        session.getAdBreaks(AdBreak.BreakType.LINEAR).forEach { it.setInactive() }
        timeManager.updateWithSession(session)
        assertEquals(listOf(false, false), player.adBreaks.map { it.isActive })

        timeManager.onPlayerDidSeek(false, 12_000)
        // With no active break in the way, the seek goes to 45 000 unchanged.
        assertEquals(45_000, timeManager.onPlayerSeekTo(C.TIME_UNSET, 45_000))
        // Landing inside a watched break skips to its end.
        assertEquals(30_000, timeManager.onPlayerSeekTo(C.TIME_UNSET, 25_000))
        // A watched break at the end of the stream is left out of its duration.
        assertEquals(20_000, timeManager.getPositionExcludeWatchedPostRoll(30_000))
        assertEquals(60_000, timeManager.getPositionExcludeWatchedPostRoll(60_000))
    }

    @Test
    fun aBreakPlayedThroughIsOneBreakStartAndEnd() {
        val events = mutableListOf<String>()
        // Records each ad event as the simple name of its class.
        val observer = YoSsaiEventObserver(
            false, DorisAdHandler { events += it::class.java.simpleName },
            DorisAdOverlayFactory.createAdOverlayView(FrameLayout(player.context)), timeManager, InteractiveAdManager(emptyList()),
        )
        val session = session()
        session.addAnalyticObserver(observer)
        // These playhead updates run through the whole 10 s pre-roll, and only one start and one
        // end may come out.
        listOf(0L, 5_000L, 10_000L).forEach { session.onPlayheadUpdate(it) }
        assertEquals("$events", listOf("AdBreakStarted", "AdBreakEnded"), events.filter { it.startsWith("AdBreak") })
    }
}

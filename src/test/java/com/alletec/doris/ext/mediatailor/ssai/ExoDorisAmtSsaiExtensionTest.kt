/*
 * Checks the MediaTailor SSAI extension that the extension provider builds from a source with
 * AmtSsaiProperties. A 1.5 s pre-roll served by the backend must produce break start and end
 * events as playback passes through it. A session arriving after stop must leave the player idle.
 * loadSession points the source at the backend's session and tracking endpoints and keeps playback
 * paused.
 */
package com.alletec.doris.ext.mediatailor.ssai

import android.net.Uri
import android.os.Looper
import androidx.media3.common.Player
import com.alletec.doris.entity.AmtSsaiProperties
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.SourceBuilder
import com.alletec.doris.ext.ProvidedAdPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The MediaTailor extension, made by the UI's extension provider, on a session from the ad
 * endpoints: the pre-roll's break start and end reach the player's output.
 */
@RunWith(RobolectricTestRunner::class)
class ExoDorisAmtSsaiExtensionTest {
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var ads: ProvidedAdPlayer

    @Before
    fun setUp() {
        ads = ProvidedAdPlayer(
            tmp,
            """{"ads": {"vod": {"contentUrl": "/media/3s.wav", "breaks": [
              {"id": "preroll", "startMs": 0, "ads": [{"id": "a1", "durationMs": 1500}]}
            ]}}}""",
        )
    }

    @After
    fun tearDown() = ads.release()

    /** Loads the session source, paused; [isInitialized] hands the tracking URL over as a session made already. */
    private fun loadSession(isInitialized: Boolean = false) {
        val baseUrl = ads.backend.baseUrl()
        ads.player.load(
            SourceBuilder()
                .setUrl("$baseUrl/ads/vod/session")
                .setAmtSsaiProperties(AmtSsaiProperties(Uri.parse("$baseUrl/ads/vod/tracking"), null, isInitialized = isInitialized))
                .setShouldPlayWhenReady(false)
                .build(),
        )
    }

    @Test
    fun preRollBreakStartAndEndReachTheOutput() {
        val player = ads.player
        loadSession()
        assertTrue(player.extension is ExoDorisAmtSsaiExtension)

        // The result is ignored so that the next assertTrue can print the events seen when it
        // fails.
        ads.idleUntil { ads.adEvents.any { it is DorisAdEvent.AdBreakStarted } }
        assertTrue("break start: ${ads.adEvents}", ads.adEvents.any { it is DorisAdEvent.AdBreakStarted })
        // Paused at position 0, the player sits inside the pre-roll that starts at 0.
        assertTrue(player.isPlayingAd())

        // 2 500 ms is past the break's end at 1 500 ms (0 + 1 500).
        player.exoPlayer.seekTo(2_500)
        ads.idleUntil { ads.adEvents.any { it is DorisAdEvent.AdBreakEnded } }
        val kinds = ads.adEventKinds
        assertTrue("break end: $kinds", ads.adEvents.any { it is DorisAdEvent.AdBreakEnded })
        // The start must come before the end in the emitted order.
        assertTrue(kinds.indexOf("AdBreakStarted") < kinds.indexOf("AdBreakEnded"))
        assertEquals(false, player.isPlayingAd())
    }

    @Test
    fun aSessionArrivingAfterStopIsDropped() {
        val player = ads.player
        loadSession(isInitialized = true)
        // Stops before the main looper has run any of the session work queued by load.
        player.stop()
        // Runs the queued session work now, after stop.
        shadowOf(Looper.getMainLooper()).idle()
        // The late session must not prepare the player again.
        assertEquals(Player.STATE_IDLE, player.exoPlayer.playbackState)
    }
}

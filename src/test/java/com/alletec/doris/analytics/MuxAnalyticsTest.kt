/*
 * Checks what ExoDoris passes to its Mux binding. setUp builds a player with only a metadata
 * renderer and the DATA_SAVER bandwidth policy. The test loads a source carrying Mux properties
 * and a correlation id, then reads the MuxStatsSdkMedia3 object through reflection to check its
 * env key, customer data and custom data. It then sends ad-break events through onAdEvent and
 * checks both the player's adHandler and Mux's ad collector, along with the events dispatched.
 */
package com.alletec.doris.analytics

import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.metadata.MetadataRenderer
import backend.BackendServer
import com.alletec.doris.ExoDoris
import com.alletec.doris.ExoDorisBuilder
import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.DorisAdIds
import com.alletec.doris.entity.SourceBuilder
import com.mux.stats.sdk.core.events.playback.AdBreakEndEvent
import com.mux.stats.sdk.core.events.playback.AdBreakStartEvent
import com.mux.stats.sdk.core.events.playback.AdFirstQuartileEvent
import com.mux.stats.sdk.muxstats.MuxStatsSdkMedia3
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.file.Files

/** What ExoDoris reports to Mux: the viewer and video, the data-saver mode and ad events. */
@RunWith(RobolectricTestRunner::class)
class MuxAnalyticsTest {
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var backend: BackendServer
    private lateinit var player: ExoDoris

    @Before
    fun setUp() {
        val catalogue = tmp.newFile("catalogue.json").toPath()
        Files.writeString(catalogue, "{}")
        backend = BackendServer.start(0, catalogue)
        val renderers = RenderersFactory { handler, _, _, _, metadata ->
            arrayOf<Renderer>(MetadataRenderer(metadata, handler.looper))
        }
        // This mode is the source of the "Data Saver" value expected later in customData2.
        player = ExoDorisBuilder(RuntimeEnvironment.getApplication()).setRenderersFactory(renderers)
            .setBandwidthPolicy(BandwidthPolicy(BandwidthPolicy.Mode.DATA_SAVER)).build()
    }

    @After
    fun tearDown() {
        player.release()
        backend.stop()
    }

    /** The Mux binding ExoDoris's plugin made (the stand-in keeps what it was told). */
    private fun mux(): MuxStatsSdkMedia3<*> {
        // Reaches the private fields muxPlugin and muxStatsExoPlayer by name. Renaming either
        // field makes this throw NoSuchFieldException.
        val plugin = ExoDoris::class.java.getDeclaredField("muxPlugin").apply { isAccessible = true }.get(player)!!
        return plugin.javaClass.getDeclaredField("muxStatsExoPlayer").apply { isAccessible = true }.get(plugin)
            as MuxStatsSdkMedia3<*>
    }

    /**
     * The map gives the env key, video id and viewer, and "corr-1" is passed as a separate
     * argument. The id "7" matches videoId.
     */
    private fun load(path: String) = player.load(
        SourceBuilder().setId("7").setUrl(backend.baseUrl() + path)
            .setMuxProperties(mapOf("envKey" to "env-1", "videoId" to "7", "viewerUserId" to "ann"), "corr-1").build()
    )

    @Test
    fun reportsTheViewAndAdEventsAndTracksTheAdState() {
        load("/media/2s.wav")
        val mux = mux()
        assertEquals("env-1", mux.envKey)
        assertEquals("ann", mux.customerData.customerPlayerData?.viewerUserId)
        assertEquals("7", mux.customerData.customerVideoData?.videoId)
        // The correlation argument ends up in customData1 and the bandwidth mode's label in
        // customData2.
        assertEquals("corr-1", mux.customerData.customData?.customData1)
        assertEquals("Data Saver", mux.customerData.customData?.customData2)

        // A break start must switch both the player's ad state and Mux's collector to playing ads.
        // A break end must switch both back.
        player.onAdEvent(DorisAdEvent.AdBreakStarted())
        assertTrue(player.adHandler.isPlayingAd)
        assertTrue(mux.adCollector.isPlayingAds)
        player.onAdEvent(DorisAdEvent.AdFirstQuartile(DorisAdIds("ad-1", "cr-1", null)))
        player.onAdEvent(DorisAdEvent.AdBreakEnded())
        assertFalse(player.adHandler.isPlayingAd)
        assertFalse(mux.adCollector.isPlayingAds)

        val adEvents = mux.dispatched
        // Requires the dispatched list to hold exactly these three ad events in this order.
        assertEquals(
            listOf(AdBreakStartEvent::class.java, AdFirstQuartileEvent::class.java, AdBreakEndEvent::class.java),
            adEvents.map { it.javaClass }
        )
        // The creative id comes from the second argument of DorisAdIds.
        assertEquals("cr-1", (adEvents[1] as AdFirstQuartileEvent).adData?.adCreativeId)
    }
}

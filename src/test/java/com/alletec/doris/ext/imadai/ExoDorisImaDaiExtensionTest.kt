/*
 * Checks the IMA DAI extension on an on-demand source. The stream request must carry the source's
 * CMS and video ids, and a stream URL handed back through IMA's video stream player must replace
 * the source. IMA's ad events must go out as Doris events of type IMA_DAI. setUp loads the 3 s
 * source paused with DAI properties, and the tests then act as IMA through ImaFake. When IMA fails
 * before giving a stream, the original source plays instead.
 */
package com.alletec.doris.ext.imadai

import androidx.media3.common.Player
import com.alletec.doris.entity.AdProvider
import com.alletec.doris.entity.AdType
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.ImaDaiProperties
import com.alletec.doris.entity.SourceBuilder
import com.alletec.doris.ext.ImaFake
import com.alletec.doris.ext.ProvidedAdPlayer
import com.alletec.doris.ext.ShadowImaSdkFactory
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer
import com.google.ads.interactivemedia.v3.api.StreamRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** IMA DAI on an on-demand stream, the extension made by DorisExtensionProvider; IMA played by ImaFake. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowImaSdkFactory::class], instrumentedPackages = ["com.google.ads.interactivemedia.v3.api"])
class ExoDorisImaDaiExtensionTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var ads: ProvidedAdPlayer
    /**
     * A getter, because ads is lateinit and the backend's URL is only known once setUp has made
     * it.
     */
    private val sourceUrl get() = "${ads.backend.baseUrl()}/media/3s.wav"

    @Before
    fun setUp() {
        ImaFake.reset()
        ads = ProvidedAdPlayer(tmp, "{}")
        ads.player.load(
            SourceBuilder().setUrl(sourceUrl)
                .setImaDaiProperties(ImaDaiProperties(null, "cms-1", "video-1", null, null))
                .setShouldPlayWhenReady(false)
                .build(),
        )
    }

    @After
    fun tearDown() = ads.release()

    /**
     * The URI of the item ExoPlayer is actually on, which tells the original source from IMA's
     * stream. With no item, Kotlin's nullable toString gives "null".
     */
    private fun playingUrl() = ads.player.exoPlayer.currentMediaItem?.localConfiguration?.uri.toString()

    @Test
    fun theStreamImaAnswersPlaysAndItsAdEventsGoOut() {
        assertTrue(ads.player.extension is ExoDorisImaDaiExtension)
        // The stream request is made during load itself, with no idling, and single() proves it is
        // the only one.
        val request = ImaFake.requests.single() as StreamRequest
        assertEquals("cms-1" to "video-1", request.contentSourceId to request.videoId)

        // Per the adBreaks check below, this cue point becomes one break starting at 0 and lasting
        // 1500 ms.
        ImaFake.loadStreamManager("stream-1", listOf(ImaFake.cuePoint(0, 1500)))
        val streamUrl = "${ads.backend.baseUrl()}/media/5s.wav"
        (ImaFake.container as StreamDisplayContainer).videoStreamPlayer.loadUrl(streamUrl, mutableListOf())
        assertTrue(ads.idleUntil { ads.player.exoPlayer.playbackState == Player.STATE_READY })
        assertEquals(streamUrl, playingUrl())
        assertEquals(listOf(0L to 1500L), ads.player.adBreaks.map { it.startMs to it.durationMs })

        val ad = ImaFake.ad("d1", 1, 1, 1.5)
        ImaFake.send(AdEventType.LOADED, ad)
        ImaFake.send(AdEventType.AD_BREAK_STARTED)
        ImaFake.send(AdEventType.STARTED, ad)
        ImaFake.send(AdEventType.COMPLETED, ad)
        ImaFake.send(AdEventType.AD_BREAK_ENDED)

        // Each of the five IMA events sent above yields one Doris event, in order, starting with
        // LOADED becoming AdLoaded.
        assertEquals(listOf("AdLoaded", "AdBreakStarted", "AdStarted", "AdEnded", "AdBreakEnded"), ads.adEventKinds)
        assertTrue(ads.adEvents.all { it.adType == AdType.IMA_DAI && it.adProvider == AdProvider.IMA })
        assertEquals(AdType.IMA_DAI, ads.adEvents.filterIsInstance<DorisAdEvent.AdStarted>().single().adInfo?.adType)
        // The ad reported by LOADED is attached to the break that covers it.
        assertEquals(listOf("d1"), ads.player.adBreaks.single().adverts.map { it.adId })
        // The stream id given to loadStreamManager becomes the player's session id.
        assertEquals("stream-1", ads.player.sessionManager.session.sessionId)
    }

    @Test
    fun whenImaFailsBeforeAStreamTheSourcePlaysWithoutAds() {
        val error = AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.STREAM_INITIALIZATION_FAILED, "no stream")
        // Builds an AdErrorEvent whose getError returns the error. Every other method returns
        // null, since takeIf gives null when the name differs.
        ImaFake.sendError(ImaFake.proxy<AdErrorEvent> { name, _ -> error.takeIf { name == "getError" } })

        // The error is the only ad event, so no AdLoading or break events precede it.
        assertEquals(error, (ads.adEvents.single() as DorisAdEvent.Error).error)
        assertTrue(ads.idleUntil { ads.player.exoPlayer.playbackState == Player.STATE_READY })
        // With no stream from IMA, the player falls back to the source URL it was loaded with.
        assertEquals(sourceUrl, playingUrl())
    }
}

/*
 * Checks the IMA client-side ad extension end to end. setUp resets ImaFake and starts a
 * ProvidedAdPlayer whose catalogue serves a 3 s WAV and a VOD pre-roll break. loadPreRoll loads
 * content with the ad tag, waits for the extension's request and answers it with an ads manager.
 * Tests then push IMA events or errors through ImaFake and compare the DorisAdEvents collected, or
 * inspect the resulting ExoPlayer timeline and state.
 */
package com.alletec.doris.ext.imacsai

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import com.alletec.doris.entity.AdProvider
import com.alletec.doris.entity.AdType
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.ImaCsaiProperties
import com.alletec.doris.entity.SourceBuilder
import com.alletec.doris.ext.ImaFake
import com.alletec.doris.ext.ProvidedAdPlayer
import com.alletec.doris.ext.ShadowImaSdkFactory
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.google.ads.interactivemedia.v3.api.AdsRequest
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

/** IMA client-side ads on a VOD source, the extension made by DorisExtensionProvider; IMA played by ImaFake. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowImaSdkFactory::class], instrumentedPackages = ["com.google.ads.interactivemedia.v3.api"])
class ExoDorisImaCsaiExtensionTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var ads: ProvidedAdPlayer
    /**
     * One ad, the first of a one-ad pod, lasting 1.5 s and skippable after 0.5 s. These become the
     * 1 500 ms duration and the 500 ms skip offset checked below.
     */
    private val ad get() = ImaFake.ad("a1", 1, 1, 1.5, skipOffsetS = 0.5)

    @Before
    fun setUp() {
        // ImaFake is a single shared object, so listeners and requests left by an earlier test
        // must be cleared before the next player registers its own.
        ImaFake.reset()
        ads = ProvidedAdPlayer(tmp, """{"ads": {"vod": {"contentUrl": "/media/3s.wav", "breaks": [
            {"id": "preroll", "startMs": 0, "ads": [{"id": "a1", "durationMs": 1500, "skipOffsetMs": 500}]}]}}}""")
    }

    @After
    fun tearDown() = ads.release()

    /** Loads the content with the pre-roll tag; IMA answers with breaks at [cuePoints], a pre-roll by default. Returns the tag. */
    private fun loadPreRoll(cuePoints: List<Float> = listOf(0f)): String {
        val tag = "${ads.backend.baseUrl()}/ads/vod/vast/0"
        ads.player.load(
            SourceBuilder().setUrl("${ads.backend.baseUrl()}/media/3s.wav")
                .setImaCsaiProperties(ImaCsaiProperties(Uri.parse(tag)))
                .setShouldPlayWhenReady(false)
                .build(),
        )
        // The manager can only be answered once the extension has made its request, which takes
        // running the looper.
        assertTrue(ads.idleUntil { ImaFake.requests.isNotEmpty() })
        ImaFake.loadAdsManager(cuePoints)
        return tag
    }

    @Test
    fun preRollAdEventsGoOutAsDorisAdEvents() {
        val tag = loadPreRoll()
        assertTrue(ads.player.extension is ExoDorisImaCsaiExtension)
        assertEquals(tag, (ImaFake.requests.single() as AdsRequest).adTagUrl)

        ImaFake.send(AdEventType.AD_BREAK_STARTED)
        ImaFake.send(AdEventType.LOADED, ad)
        ImaFake.send(AdEventType.STARTED, ad)
        ImaFake.send(AdEventType.FIRST_QUARTILE, ad)
        ImaFake.send(AdEventType.COMPLETED, ad)
        ImaFake.send(AdEventType.AD_BREAK_ENDED)

        assertEquals(
            listOf("AdBreakStarted", "AdLoaded", "AdStarted", "AdFirstQuartile", "AdEnded", "AdBreakEnded"),
            ads.adEventKinds,
        )
        // Every forwarded event is expected to carry the client-side ad type and the IMA provider.
        assertTrue(ads.adEvents.all { it.adType == AdType.IMA_CSAI && it.adProvider == AdProvider.IMA })
        val adInfo = ads.adEvents.filterIsInstance<DorisAdEvent.AdStarted>().single().adInfo!!
        assertEquals("a1", adInfo.adIds?.adId)
        assertEquals(1500L, adInfo.durationMs)
        assertEquals(500L, adInfo.overlayInfo?.skipOffsetMs)
    }

    @Test
    fun aSkippedAdIsNotAlsoReportedEnded() {
        loadPreRoll()
        ImaFake.send(AdEventType.AD_BREAK_STARTED)
        ImaFake.send(AdEventType.STARTED, ad)
        ImaFake.send(AdEventType.SKIPPED, ad)
        ImaFake.send(AdEventType.AD_BREAK_ENDED)

        // SKIPPED stands in for the ad's end: no AdEnded follows AdSkipped.
        assertEquals(listOf("AdBreakStarted", "AdStarted", "AdSkipped", "AdBreakEnded"), ads.adEventKinds)
    }

    @Test
    fun aPostRollStaysTheLastAdGroup() {
        // Cue points are in seconds: -1 is the post-roll and 1 is a mid-roll, given here out of
        // order.
        loadPreRoll(listOf(-1f, 1f))
        val exoPlayer = ads.player.exoPlayer
        val period = Timeline.Period()
        assertTrue(ads.idleUntil { !exoPlayer.currentTimeline.isEmpty && exoPlayer.currentTimeline.getPeriod(0, period).adGroupCount == 2 })
        // The 1 s mid-roll becomes group 0 at 1 000 000 µs, and the post-roll becomes group 1 at
        // C.TIME_END_OF_SOURCE, though IMA listed it first.
        assertEquals(listOf(1_000_000L, C.TIME_END_OF_SOURCE), (0 until 2).map { period.getAdGroupTimeUs(it) })
    }

    @Test
    fun anAdErrorIsReportedAndTheContentPlaysWithoutTheBreak() {
        loadPreRoll()
        val error = AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "no ads")
        // The event is a proxy that answers only getError. It goes to the manager's error
        // listeners if the extension registered any, else to the loader's.
        ImaFake.sendError(ImaFake.proxy<AdErrorEvent> { name, _ -> error.takeIf { name == "getError" } })

        assertEquals(error, (ads.adEvents.single() as DorisAdEvent.Error).error)
        val exoPlayer = ads.player.exoPlayer
        // After the error, the player is expected to reach READY on content rather than stall on
        // the pre-roll.
        assertTrue(ads.idleUntil { exoPlayer.playbackState == Player.STATE_READY })
        assertEquals(false, exoPlayer.isPlayingAd)
    }
}

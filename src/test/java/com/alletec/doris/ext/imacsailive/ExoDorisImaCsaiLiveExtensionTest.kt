/*
 * Checks that a live source with a mid-roll tag gets the client-side IMA live extension, which
 * hands the tag to IMA and runs an ad break on a secondary ad player. It also checks that a seek
 * into a cue skips that cue's ads. setUp clears the fake IMA, serves one 3 s break at 55 s and
 * loads the live source. Each test then idles the main looper until the state it asserts appears,
 * and plays IMA's side by sending events through ImaFake by hand.
 */
package com.alletec.doris.ext.imacsailive

import android.net.Uri
import android.os.Looper
import com.alletec.doris.entity.AdType
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.ImaCsaiProperties
import com.alletec.doris.entity.SourceBuilder
import com.alletec.doris.ext.ImaFake
import com.alletec.doris.ext.ProvidedAdPlayer
import com.alletec.doris.ext.ShadowImaSdkFactory
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.google.ads.interactivemedia.v3.api.AdsRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * IMA client-side ads on a live stream, the extension made by DorisExtensionProvider: the backend's
 * live manifest carries a SCTE-35 cue-out 55 s into the stream (5 s ahead of where the player joins)
 * and its cue-in 3 s later; the ad player's IMA is played by ImaFake.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowImaSdkFactory::class], instrumentedPackages = ["com.google.ads.interactivemedia.v3.api"])
class ExoDorisImaCsaiLiveExtensionTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var ads: ProvidedAdPlayer
    private lateinit var tag: String

    @Before
    fun setUp() {
        // Clears what the fake recorded for an earlier player, so the single() checks on its
        // requests see only this test's request.
        ImaFake.reset()
        ads = ProvidedAdPlayer(tmp, """{"ads": {"live": {"contentUrl": "/ads/live/live.mpd", "breaks": [
            {"id": "cue-1", "startMs": 55000, "ads": [{"id": "m1", "durationMs": 3000}]}]}}}""")
        // Kept so the first test can compare it with the adTagUrl of the request IMA received.
        tag = "${ads.backend.baseUrl()}/ads/live/vast/0"
        ads.player.load(
            SourceBuilder().setUrl("${ads.backend.baseUrl()}/ads/live/live.mpd")
                .setIsLive(true)
                .setImaCsaiProperties(ImaCsaiProperties(null))
                .setMidRollAdTagUri(Uri.parse(tag))
                .build(),
        )
    }

    @After
    fun tearDown() = ads.release()

    @Test
    fun cueOutAndInStartAndEndABreakOnTheAdPlayer() {
        val extension = ads.player.extension as ExoDorisImaCsaiLiveExtension
        // Waits for the extension to pass the mid-roll tag to IMA, and single() then proves
        // exactly one request was made.
        assertTrue(ads.idleUntil { ImaFake.requests.isNotEmpty() })
        assertEquals(tag, (ImaFake.requests.single() as AdsRequest).adTagUrl)

        assertTrue(ads.idleUntil { ads.adEvents.any { it is DorisAdEvent.AdBreakStarted } })
        assertNotNull(extension.getSecondaryAdPlayer())
        // Content stays paused while the secondary ad player owns the break.
        assertFalse(ads.player.exoPlayer.playWhenReady)
        // The break length comes from the single 3000 ms ad in the catalogue's break.
        assertEquals(3000L, ads.player.adBreaks.single().durationMs)

        ImaFake.loadAdsManager(listOf(0f))
        val ad = ImaFake.ad("m1", 1, 1, 3.0)
        ImaFake.send(AdEventType.AD_BREAK_STARTED)
        ImaFake.send(AdEventType.STARTED, ad)
        ImaFake.send(AdEventType.COMPLETED, ad)
        ImaFake.send(AdEventType.AD_BREAK_ENDED)

        // AdLoading is emitted by the extension before IMA answers. The other four follow one for
        // one from the four IMA events sent above, in the same order.
        assertEquals(listOf("AdLoading", "AdBreakStarted", "AdStarted", "AdEnded", "AdBreakEnded"), ads.adEventKinds)
        assertTrue(ads.adEvents.all { it.adType == AdType.IMA_CSAI_LIVE })
        // After AD_BREAK_ENDED the secondary player is dropped and content playback resumes.
        assertNull(extension.getSecondaryAdPlayer())
        assertTrue(ads.player.exoPlayer.playWhenReady)
    }

    @Test
    fun aSeekIntoACueLandsAfterItAndItsAdsAreNotPlayed() {
        assertTrue(ads.idleUntil { ads.player.adBreaks.singleOrNull()?.durationMs == 3000L })
        val cue = ads.player.adBreaks.single()
        // Subtracting the window start turns the break's start into a position in the player's
        // window. The seek below is then 1000 ms into the cue.
        val cueStartMs = cue.startMs - ads.player.windowStartTime
        ads.player.seekTo(cueStartMs + 1000)
        // The seek is moved to the cue's end: start + 3000 ms, the break's length.
        assertEquals(cueStartMs + 3000, ads.player.currentPosition)

        // The cue manager checks every 200 ms on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // About ten checks run in the 2 s idle, and none of them may start the skipped break.
        assertEquals(emptyList<String>(), ads.adEventKinds.filter { it == "AdBreakStarted" })
    }
}

/*
 * Checks on Robolectric how OMManager sends ad events to Open Measurement sessions, reading back
 * what it logs under the OMID tag. The first test expects only the Loaded event's callback to run,
 * the session to be registered and started before the loaded line, and the later events to reach
 * it in order. The second expects events after onSessionEnd to be ignored until another Loaded
 * builds a fresh session.
 */
package io.pritenix.sdk.openmeasurement

import android.view.View
import com.iab.omid.library.datazoomio.adsession.media.Position
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class OMManagerTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Keeps the text after the first ": " of each OMID log line and drops the "last activity"
     * lines, which the first test checks on their own.
     */
    private fun omEvents() = ShadowLog.getLogsForTag("OMID").map { it.msg.substringAfter(": ") }
        .filterNot { it.startsWith("last activity") }

    /**
     * A payload with one verification script, used by the session a Loaded callback builds.
     */
    private fun payload(adId: String) = OmSessionPayload(
        OmAd(adId, listOf(OmAdVerification("acme", "https://v.example/omid.js", "p=1"))),
        OmVendor("pritenix", "1.0"), "https://content.example/stream.m3u8", View(context),
    )

    @Test
    fun loadedBuildsAndStartsTheSessionThenEventsGoToIt() {
        OMManager.init(context)
        // Clearing after init leaves only the lines that the events below produce.
        ShadowLog.clear()
        // Counts callback runs: every event below passes a callback, and the assert of 1 expects
        // only the Loaded one to run.
        var initialised = 0
        OMManager.handleAdEvent(OmEvent.Loaded(OMVastProperties(5f, true, Position.PREROLL))) {
            initialised++
            OMManager.initialiseSession(payload("ad-1"))
        }
        OMManager.handleAdEvent(OmEvent.Impression) { initialised++ }
        OMManager.handleAdEvent(OmEvent.Start(30f, 1f)) { initialised++ }
        OMManager.handleAdEvent(OmEvent.FirstQuartile) { initialised++ }
        OMManager.handleAdEvent(OmEvent.Pause) { initialised++ }
        OMManager.handleAdEvent(OmEvent.ClickThrough) { initialised++ }
        OMManager.handleAdEvent(OmEvent.Skip) { initialised++ }

        assertEquals(1, initialised)
        // registerAdView and start are logged by initialiseSession inside the Loaded callback, so
        // they come before the loaded line; skippable=true follows from the skip offset 5f.
        assertEquals(listOf("registerAdView", "start",
            "loaded {skippable=true, skipOffset=5.0, autoPlay=true, position=PREROLL}",
            "impressionOccurred", "start duration=30.0 volume=1.0", "firstQuartile", "pause",
            "adUserInteraction CLICK", "skipped"), omEvents())
        assertTrue(ShadowLog.getLogsForTag("OMID").any { it.msg.startsWith("last activity") })
    }

    @Test
    fun afterSessionEndEventsReachNoSessionUntilTheNextLoaded() {
        OMManager.init(context)
        OMManager.handleAdEvent(OmEvent.Loaded(OMVastProperties(null, true, Position.MIDROLL))) {
            OMManager.initialiseSession(payload("ad-2"))
        }
        // Ending the session before the log is cleared keeps its lines out of the assert below.
        OMManager.onSessionEnd()
        ShadowLog.clear()
        OMManager.handleAdEvent(OmEvent.MidPoint) {}
        OMManager.handleAdEvent(OmEvent.Complete) {}
        // An ad event on the finished session would throw: it reaches nothing.
        OMManager.handleAdEvent(OmEvent.Impression) {}
        assertEquals(listOf("ignored midpoint", "ignored complete"), omEvents())

        OMManager.handleAdEvent(OmEvent.Loaded(OMVastProperties(null, true, Position.MIDROLL))) {
            OMManager.initialiseSession(payload("ad-3"))
        }
        OMManager.handleAdEvent(OmEvent.ThirdQuartile) {}
        assertEquals("thirdQuartile", omEvents().last())
        // With a null skip offset the ad reads as not skippable, while the true argument shows up
        // as autoPlay=true.
        assertTrue(omEvents().contains("loaded {skippable=false, skipOffset=null, autoPlay=true, position=MIDROLL}"))
    }
}

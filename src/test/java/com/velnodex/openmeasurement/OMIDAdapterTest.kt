/*
 * A local HttpServer answers /session with a VMAP holding one midroll break of two adverts, and
 * every other path with an empty 200. session() builds a VOD session from that URL and waits until
 * it is initialised. Each test then attaches an OMIDAdapter as an analytic observer and moves the
 * playhead. What the adapter sends shows up as log lines under the OMID tag, and omEvents reads
 * them.
 */
package com.velnodex.openmeasurement

import android.os.Looper
import android.view.View
import com.sun.net.httpserver.HttpServer
import com.velnodex.admanagement.PlaybackEventHandler
import com.velnodex.admanagement.Session
import com.velnodex.admanagement.SessionVOD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress

/** OMIDAdapter as an observer of a velnodex session playing a VMAP with one break of two adverts. */
@RunWith(RobolectricTestRunner::class)
class OMIDAdapterTest {

    private lateinit var server: HttpServer
    private val context = RuntimeEnvironment.getApplication()
    private val errors = mutableListOf<String>()

    /**
     * ad1 lasts 15 s, may be skipped after 5 s and has an OMID verification script URL. ad2 lasts
     * 10 s and its resource is not a URL. With the break at 10 s, ad1 runs from 10 to 25 s and ad2
     * from 25 to 35 s.
     */
    private fun vmap(base: String) = """<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
      <vmap:AdBreak timeOffset="00:00:10.000" breakType="linear" breakId="midroll-1"><vmap:AdSource><vmap:VASTAdData>
        <VAST version="4.1">
          <Ad id="ad1" sequence="1"><InLine><Impression>$base/beacon</Impression>
            <AdVerifications><Verification vendor="acme">
              <JavaScriptResource apiFramework="omid" browserOptional="true">$base/verify.js</JavaScriptResource>
              <VerificationParameters>p=1</VerificationParameters></Verification></AdVerifications>
            <Creatives><Creative><Linear skipoffset="00:00:05.000"><Duration>00:00:15.000</Duration>
              <TrackingEvents><Tracking event="start">$base/beacon</Tracking></TrackingEvents></Linear></Creative></Creatives>
          </InLine></Ad>
          <Ad id="ad2" sequence="2"><InLine><Impression>$base/beacon</Impression>
            <AdVerifications><Verification vendor="acme">
              <JavaScriptResource apiFramework="omid">not a url</JavaScriptResource></Verification></AdVerifications>
            <Creatives><Creative><Linear><Duration>00:00:10</Duration></Linear></Creative></Creatives>
          </InLine></Ad>
        </VAST></vmap:VASTAdData></vmap:AdSource></vmap:AdBreak></vmap:VMAP>"""

    @Before
    fun serve() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val base = "http://127.0.0.1:${server.address.port}"
        server.createContext("/") { exchange ->
            val body = if (exchange.requestURI.path == "/session") vmap(base).toByteArray() else ByteArray(0)
            // A length of -1 tells HttpExchange that no body follows; 0 would start a chunked
            // body.
            exchange.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // Clears logs from earlier tests so omEvents sees only this test's lines.
        ShadowLog.clear()
    }

    @After
    fun stop() = server.stop(0)

    private fun session(): Session {
        var session: Session? = null
        SessionVOD.create("http://127.0.0.1:${server.address.port}/session", Session.SessionProperties()) {
            session = it.payload
        }
        // Polls for up to five seconds, idling the main looper in between so a result posted there
        // is delivered.
        val deadline = System.currentTimeMillis() + 5000
        while (session == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(Session.SessionState.INITIALISED, session!!.sessionState)
        return session!!
    }

    /**
     * Keeps the text after the first colon and space of each OMID log line, leaving the event and
     * its arguments.
     */
    private fun omEvents() = ShadowLog.getLogsForTag("OMID").map { it.msg.substringAfter(": ") }

    private fun adapter(): OMIDAdapter =
        OMIDAdapter.create(context, View(context), OMIDProperties(0.5f)) { errors += it }.also { assertNotNull(it) }!!

    @Test
    fun advertWithOmidVerificationIsMeasuredFromLoadedToComplete() {
        val session = session()
        val adapter = adapter()
        session.addAnalyticObserver(adapter)

        // 10,000 ms is the break's offset, so ad1 starts here. The loaded line carries its 5 s
        // skip offset and the MIDROLL position, and start carries its 15 s duration and the
        // adapter's 0.5 volume.
        session.onPlayheadUpdate(10_000)
        assertEquals(listOf("registerAdView", "start",
            "loaded {skippable=true, skipOffset=5.0, autoPlay=true, position=MIDROLL}",
            "impressionOccurred", "start duration=15.0 volume=0.5"), omEvents())

        ShadowLog.clear()
        // 4 s into the 15 s advert is past its first quarter at 3.75 s.
        session.onPlayheadUpdate(14_000)
        adapter.onPlayerEvent(PlaybackEventHandler.PlayerEvent.STALL)
        adapter.onPlayerEvent(PlaybackEventHandler.PlayerEvent.ADVERT_SKIP)
        adapter.onPlayerStateChange(OMIDAdapterTypes.OMIDPlayerState.FULLSCREEN)
        adapter.onTrackingEvent("ClickTracking", session)
        adapter.onTrackingEvent("mute", session)
        // 25,000 ms is ad1's end (10 + 15 s), which gives complete and then finish. The
        // advert-skip and mute calls add no line of their own.
        session.onPlayheadUpdate(25_000)
        assertEquals(listOf("firstQuartile", "bufferStart", "playerStateChange FULLSCREEN", "adUserInteraction CLICK",
            "complete", "finish"), omEvents())
    }

    @Test
    fun advertWithoutUsableVerificationOpensNoSessionAndDropsItsEvents() {
        val session = session()
        session.addAnalyticObserver(adapter())
        // 25,000 ms ends ad1 and begins ad2. 30,000 and 34,000 ms both fall inside ad2, yet no
        // line is logged for it.
        session.onPlayheadUpdate(25_000)
        ShadowLog.clear()
        session.onPlayheadUpdate(30_000)
        session.onPlayheadUpdate(34_000)
        assertEquals(emptyList<String>(), omEvents())
    }

    @Test
    fun obstructionsAreRegisteredAtTheNextAdvertAndBadReasonsReported() {
        val session = session()
        val adapter = adapter()
        val controls = View(context)
        val skip = View(context)
        adapter.addFriendlyObstruction(OMIDFriendlyObstruction(controls, OMIDAdapterTypes.OMIDFriendlyObstructionPurpose.VIDEO_CONTROLS, "controls"))
        adapter.addFriendlyObstruction(OMIDFriendlyObstruction(skip, OMIDAdapterTypes.OMIDFriendlyObstructionPurpose.CLOSE_AD, "skip button"))
        adapter.addFriendlyObstruction(OMIDFriendlyObstruction(skip, OMIDAdapterTypes.OMIDFriendlyObstructionPurpose.OTHER, "skip-button!"))
        adapter.removeFriendlyObstruction(skip)
        adapter.addFriendlyObstruction(OMIDFriendlyObstruction(controls, OMIDAdapterTypes.OMIDFriendlyObstructionPurpose.NOT_VISIBLE, "bad/reason"))
        session.addAnalyticObserver(adapter)

        // The obstructions reach OM only when the advert starts at 10,000 ms, once the adapter
        // observes the session.
        session.onPlayheadUpdate(10_000)
        assertEquals(listOf("addFriendlyObstruction VIDEO_CONTROLS controls", "addFriendlyObstruction CLOSE_AD skip button"),
            omEvents().filter { it.startsWith("addFriendlyObstruction") })
        // One registration is rejected and reported, while the advert still starts being measured.
        assertEquals(1, errors.size)
        assertTrue(errors[0].startsWith("Unable to register FriendlyObstruction"))
        assertTrue(omEvents().contains("start duration=15.0 volume=0.5"))
    }

    @Test
    fun createGivesNullAndReportsWhenOmCannotBeActivated() {
        // A null context makes activation fail, so create answers null and reports exactly one
        // error.
        assertEquals(null, OMIDAdapter.create(null, View(context), OMIDProperties(1f)) { errors += it })
        assertEquals(1, errors.size)
        assertTrue(errors[0].startsWith("Failed to initialise Omid:"))
    }
}

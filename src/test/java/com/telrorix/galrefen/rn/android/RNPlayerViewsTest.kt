/*
 * Plays video through both player view managers. ScriptHost issues the module calls, creates
 * views, sets props, sends commands and moves the app to the background and back, while
 * BackendServer serves a catalogue written to a temporary JSON file. Before each test, two
 * process-wide static fields are cleared through reflection so that nothing carries over from an
 * earlier test. Checks poll the host's printed event lines until the expected text appears,
 * advancing time with host wait steps. In setUp, the auth-token handler is registered before
 * setup, and setup runs before the view is created.
 */
package com.telrorix.galrefen.rn.android

import backend.BackendServer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telrorix.app.MainApplication
import com.telrorix.app.host.ScriptHost
import com.alletec.doris.sdk.playback.PlaybackServiceImpl
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import androidx.mediarouter.app.MediaRouteButton
import java.io.File
import java.nio.file.Files

/**
 * The player views of both bridges as the Application's package hands them over, against the backend stand-in:
 * RNPlayerView (the SDK set up through RNGalrefenSDK, tokens from JS) and the older RNDReactNativeDiceVideo.
 */
@RunWith(RobolectricTestRunner::class)
class RNPlayerViewsTest {

    /**
     * Port 0 lets the system choose a free port, which backend.baseUrl() reports. Ids 7 and 9
     * share one manifest, id 21 carries a preroll ad with a verification entry, and id 404 is
     * absent.
     */
    private val backend = BackendServer.start(0, Files.createTempFile("catalogue", ".json").also {
        Files.writeString(it, """{"tokens": {"T": "ann"}, "downloads": {"5": {}},
            "init": {"settings": {"videoApiVersion": 4, "liveApiVersion": 4, "isOmSdkEnabled": true}, "labels": {"translations": {}}},
            "vods": {"7": {"title": "Seven", "media": "downloads/5/manifest.mpd", "protocol": "DASH"},
              "21": {"title": "V", "media": "24s.mpd", "protocol": "DASH",
                "adsConfiguration": {"adUnits": [{"adProvider": "VELNODEX", "providerType": "SSAI", "insertionType": "SSAI", "adFormat": "VOD_VMAP"}]},
                "ads": {"provider": "VELNODEX", "providerType": "SSAI", "vmapUrl": "/ads/v/vmap"}}},
            "lives": {"9": {"title": "Nine", "media": "downloads/5/manifest.mpd", "protocol": "DASH"}},
            "ads": {"v": {"contentUrl": "/media/24s.mpd", "breaks": [{"id": "preroll", "startMs": 0, "ads": [
              {"id": "pre-1", "durationMs": 4000, "verification": {"vendor": "example", "url": "https://example.com/v.js", "parameters": "p"}}]}]}}}""")
    })
    private val lines = mutableListOf<String>()
    /**
     * The callback can run on player threads, so appends take the list's lock, and awaitEvent
     * reads under the same lock.
     */
    private val host = ScriptHost(RuntimeEnvironment.getApplication() as MainApplication, File(".")) { synchronized(lines) { lines += it } }

    /** The HTTP client is a process-wide singleton bound to the first base URL it was given. */
    @Before
    @After
    fun forgetHttpClient() {
        // Runs both before and after each test, so a client bound to an earlier test's backend
        // port is never reused with this test's backend.
        PlaybackServiceImpl::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /** androidx's route button keeps one connectivity receiver per process, registered with the first test's app. */
    @Before
    fun forgetRouteButtonReceiver() {
        // With the field cleared, the button registers a fresh receiver with this test's app
        // instead of keeping one from a previous test.
        MediaRouteButton::class.java.getDeclaredField("sConnectivityReceiver").apply { isAccessible = true }.set(null, null)
    }

    /**
     * A new backend is started for each test instance, so each one is stopped after its test.
     */
    @After
    fun stop() = backend.stop()

    private fun run(script: String) = host.run(JsonParser.parseString(script).asJsonArray)

    /** A view command as JS sends it: its data wrapped in a JSON payload string. */
    private fun command(name: String, data: String? = null) = host.step(JsonObject().apply {
        // "p" is the tag of the RNPlayerView created in setUp, so every command built here
        // addresses that view.
        addProperty("command", "p")
        addProperty("name", name)
        // Without data the args array is empty, as for pause and unload; otherwise the single
        // argument is the string {"data": …}.
        add("args", JsonArray().apply { data?.let { add("{\"data\": $it}") } })
    })

    /** Lets time pass (the host's wait) until an event line containing [text] has been printed. */
    private fun awaitEvent(text: String) {
        val deadline = System.currentTimeMillis() + 30_000
        // Only lines starting with "event" count, so other printed lines that happen to contain
        // the text never satisfy the wait.
        while (synchronized(lines) { lines.none { it.startsWith("event") && text in it } }) {
            // Other threads print too: the list is read under its lock, and only once time is up.
            if (System.currentTimeMillis() > deadline) synchronized(lines) { fail("timed out waiting for $text in $lines") }
            // Each pass advances the host by 50 ms, giving playback and its callbacks time to
            // progress.
            host.step(JsonObject().apply { addProperty("wait", 50) })
        }
    }

    /**
     * The first step makes the host answer every onGetAuthToken event by calling sendAuthToken
     * with that event's requestId in place of $requestId and the token T; ${'$'} writes a literal
     * dollar inside the raw string. The handler is in place before setup runs.
     */
    private fun setUp() = run("""[
        {"on": "onGetAuthToken", "call": "RNGalrefenSDK.sendAuthToken", "args": ["{\"data\": {\"requestId\": \"${'$'}requestId\", \"token\": \"T\"}}"]},
        {"call": "RNGalrefenSDK.setup", "args": ["{\"data\": {\"apiKey\": \"k\", \"baseUrl\": \"${backend.baseUrl()}\", \"environment\": 0, \"realm\": \"r\"}}"]},
        {"view": "p", "manager": "RNPlayerView", "width": 320, "height": 180}]""")

    @Test
    fun loadsAVodAndALiveIdAndReportsStateSeeksAndPosition() {
        setUp()
        // Loading id 7 should report the catalogue title "Seven", then state "2" and position
        // updates.
        command("load", """{"source": {"id": "7", "isLive": false}}""")
        awaitEvent(""""onVideoChangedEvent",{"id":"7","isLive":false,"title":"Seven"}""")
        awaitEvent(""""onPlayerStateChangedEvent",{"state":"2"}""")
        awaitEvent("onPlaybackPositionChangedEvent")
        command("pause")
        // After the pause command the state is expected as "3".
        awaitEvent(""""onPlayerStateChangedEvent",{"state":"3"}""")
        command("seekToPosition", """{"position": 1}""")
        // Seeking to position 1 is reported with offsetTo 1.0.
        awaitEvent(""""offsetTo":1.0""")
        // The live id 9 is loaded over the playing VOD without an unload first.
        command("load", """{"source": {"id": "9", "isLive": true}}""")
        awaitEvent(""""onVideoChangedEvent",{"id":"9","isLive":true,"title":"Nine"}""")
        command("unload")
    }

    @Test
    fun leavingTheAppWhilePlayingEntersPictureInPictureAndReturningLeavesIt() {
        setUp()
        command("load", """{"source": {"id": "7", "isLive": false}, "autoPlay": true}""")
        awaitEvent(""""onPlayerStateChangedEvent",{"state":"2"}""")
        // "home" sends the app to the background while playing; the 200 ms wait gives the activity
        // time to enter picture-in-picture, which is checked on the activity itself before the
        // event.
        run("""[{"app": "home"}, {"wait": 200}]""")
        assertTrue(host.activity.isInPictureInPictureMode)
        awaitEvent("onEnterPipEvent")
        run("""[{"app": "return"}, {"wait": 200}]""")
        awaitEvent("onExitPipEvent")
    }

    /** The velnodex extension measures its adverts with Open Measurement when the realm's settings enable it. */
    @Test
    fun aVelnodexAdvertWithAVerificationGetsAnOmSession() {
        setUp()
        command("load", """{"source": {"id": "21", "isLive": false}, "autoPlay": true}""")
        // Id 21's catalogue entry has a preroll break at 0 ms, so an ad starts before the content.
        awaitEvent("onAdStartedEvent")
        val deadline = System.currentTimeMillis() + 30_000
        // The session shows only in the log, so the Robolectric-captured lines for tag OMID are
        // polled for a message ending in ": start".
        while (ShadowLog.getLogsForTag("OMID").none { it.msg.endsWith(": start") }) {
            if (System.currentTimeMillis() > deadline) fail("no OM ad session started")
            host.step(JsonObject().apply { addProperty("wait", 50) })
        }
    }

    @Test
    fun anIdTheBackendDoesNotKnowIsReportedAsAnHttpError() {
        setUp()
        // The catalogue has no VOD 404, so the backend's failed lookup must surface as
        // onHttpErrorEvent.
        command("load", """{"source": {"id": "404", "isLive": false}}""")
        awaitEvent(""""onHttpErrorEvent"""")
    }

    @Test
    fun olderBridgeVideoDataSetsUpTheSdkFromItsConfigAndLoadsTheSourceThenPropsAndCommandsDriveIt() {
        // The older bridge reads its base URL and tokens from async storage instead of an
        // RNGalrefenSDK setup, so they are stored before the view exists; its videoData prop holds
        // both source and config, so creating the view is enough to load.
        run("""[{"call": "RNCAsyncStorage.multiSet", "args": [[["baseUrl", "${backend.baseUrl()}"], ["authToken", "T"], ["refresh", "R"]]]},
            {"view": "v", "manager": "RNDReactNativeDiceVideo", "width": 320, "height": 180, "props": {"isMuted": true,
             "videoData": {"source": {"id": "7"}, "config": {"realm": "r", "environment": "stag"}}}}]""")
        // This bridge reports the id as the number 7.0 and names the type VOD.
        awaitEvent(""""onMetadataChanged",{"id":7.0,"type":"VOD","title":"Seven"}""")
        awaitEvent(""""onVideoLoad"""")
        awaitEvent(""""onVideoProgress"""")
        // A prop change and a command in one script; this command takes a plain number, not a
        // payload string.
        run("""[{"view": "v", "props": {"isPaused": true}}, {"command": "v", "name": "seekToPosition", "args": [1]}]""")
        // The older bridge reports the end of the seek as seekEndAt 1.0.
        awaitEvent(""""seekEndAt":1.0""")
        // The test ends by sending displayType "closed", with no check after it.
        run("""[{"view": "v", "props": {"displayType": "closed"}}]""")
    }
}

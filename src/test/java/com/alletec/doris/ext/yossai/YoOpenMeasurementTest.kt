package com.alletec.doris.ext.yossai

import backend.BackendServer
import com.google.gson.JsonParser
import com.alletec.doris.sdk.playback.PlaybackServiceImpl
import com.telrorix.app.MainApplication
import com.telrorix.app.host.ScriptHost
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.nio.file.Files

/**
 * The velnodex SSAI extension measures its adverts with Open Measurement when the realm's settings enable it: an
 * advert with an OM verification, played through RNPlayerView from the backend stand-in, gets an OM ad session.
 */
@RunWith(RobolectricTestRunner::class)
class YoOpenMeasurementTest {

    private val backend = BackendServer.start(0, Files.createTempFile("catalogue", ".json").also {
        Files.writeString(it, """{"tokens": {"T": "ann"},
            "init": {"settings": {"videoApiVersion": 4, "liveApiVersion": 4, "isOmSdkEnabled": true}, "labels": {"translations": {}}},
            "vods": {"21": {"title": "V", "media": "24s.mpd", "protocol": "DASH",
              "adsConfiguration": {"adUnits": [{"adProvider": "VELNODEX", "providerType": "SSAI", "insertionType": "SSAI", "adFormat": "VOD_VMAP"}]},
              "ads": {"provider": "VELNODEX", "providerType": "SSAI", "vmapUrl": "/ads/v/vmap"}}},
            "ads": {"v": {"contentUrl": "/media/24s.mpd", "breaks": [{"id": "preroll", "startMs": 0, "ads": [
              {"id": "pre-1", "durationMs": 4000, "verification": {"vendor": "example", "url": "https://example.com/v.js", "parameters": "p"}}]}]}}}""")
    })
    private val lines = mutableListOf<String>()
    private val host = ScriptHost(RuntimeEnvironment.getApplication() as MainApplication, File(".")) { synchronized(lines) { lines += it } }

    @Before
    @After
    fun forgetHttpClient() {
        PlaybackServiceImpl::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun anAdvertWithAVerificationGetsAnOmSessionWhenTheSettingsEnableIt() {
        host.run(JsonParser.parseString("""[
            {"on": "onGetAuthToken", "call": "RNGalrefenSDK.sendAuthToken", "args": ["{\"data\": {\"requestId\": \"${'$'}requestId\", \"token\": \"T\"}}"]},
            {"call": "RNGalrefenSDK.setup", "args": ["{\"data\": {\"apiKey\": \"k\", \"baseUrl\": \"${backend.baseUrl()}\", \"environment\": 0, \"realm\": \"r\"}}"]},
            {"view": "p", "manager": "RNPlayerView", "width": 320, "height": 180},
            {"command": "p", "name": "load", "args": ["{\"data\": {\"source\": {\"id\": \"21\", \"isLive\": false}, \"autoPlay\": true}}"]}]""").asJsonArray)
        val deadline = System.currentTimeMillis() + 30_000
        while (ShadowLog.getLogsForTag("OMID").none { it.msg.endsWith(": start") }) {
            assertTrue("no OM ad session started; printed: ${synchronized(lines) { lines.toList() }}", System.currentTimeMillis() < deadline)
            host.step(JsonParser.parseString("""{"wait": 50}""").asJsonObject)
        }
        assertTrue(synchronized(lines) { lines.any { "onAdStartedEvent" in it } })
    }
}

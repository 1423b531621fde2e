/*
 * Covers the Cast receiver side using CastFakes. CastAuthMessageHandler answers a
 * GET_LOGIN_DETAILS message with a pin (when a refresh token exists) or with the auth token, and
 * reports failures to its ErrorListener. CastMetadataFetcher turns the receiver's media into
 * ContentMetadata once per change. CastUtil turns that media into a source and reports the cast
 * state. setUp starts a BackendServer whose catalogue gives the API key and realm, and clears
 * PlaybackServiceImpl's singleton so the next call builds a client for this server.
 */
package com.alletec.doris.chromecast

import androidx.media3.common.endeavor.LimitedSeekRange
import backend.BackendServer
import com.alletec.doris.Await
import com.alletec.doris.chromecast.auth.messenger.handler.CastAuthMessageHandler
import com.alletec.doris.chromecast.metadata.CastMetadataFetcher
import com.alletec.doris.chromecast.util.CastUtil
import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.sdk.playback.AuthManager
import com.alletec.doris.sdk.playback.PlaybackServiceImpl
import com.alletec.doris.sourceresolver.WatchContext
import com.alletec.doris.sourceresolver.data.ContentMetadata
import com.alletec.doris.sourceresolver.data.ContentSkipMarker
import com.galrefen.sdk.android.chromecast.CastAuthManagerImpl
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.file.Files

/** Cast: the receiver's login by one-time pin or token, metadata from the receiver, and its media as a source. */
@RunWith(RobolectricTestRunner::class)
class CastTest {
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var backend: BackendServer
    private val errors = mutableListOf<Throwable>()

    @Before
    fun setUp() {
        val catalogue = tmp.newFile("catalogue.json").toPath()
        // The apiKey and realm here match the "key-1" and "dce" passed to ApiConfig.create in
        // handler.
        Files.writeString(catalogue, "{\"apiKey\": \"key-1\", \"realm\": \"dce\"}")
        backend = BackendServer.start(0, catalogue)
        // The HTTP client is one per process, made with the first config: this test's backend is a new one.
        PlaybackServiceImpl::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /** The app's tokens, as the SDK's auth manager hands them over. */
    private fun authManager(authToken: String?, refreshToken: String?) = object : AuthManager {
        // Answers synchronously with fixed tokens, and a refresh always yields null.
        override fun getAuthToken(callback: AuthManager.AuthTokenCallback) = callback.onResult(authToken)
        override fun getRefreshToken(callback: AuthManager.RefreshTokenCallback) = callback.onResult(refreshToken)
        override fun refreshAuthToken(expiredAuthToken: String, callback: AuthManager.AuthTokenCallback) =
            callback.onResult(null)
    }

    private fun handler(authManager: AuthManager): CastAuthMessageHandler {
        // Points the API at this test's server, using realm dce, the STAGING environment, key-1
        // and locale en-US.
        val apiConfig = ApiConfig.create("dce", backend.baseUrl(), ApiConfig.Env.STAGING, "key-1", null, "en-US", null)
        // Every error passed to the listener is added to errors, which the tests count and
        // inspect.
        return CastAuthMessageHandler(CastAuthManagerImpl(authManager, apiConfig), object : CastAuthMessageHandler.ErrorListener {
            override fun onError(throwable: Throwable) {
                errors.add(throwable)
            }
        })
    }

    private fun CastAuthMessageHandler.receive(message: String) =
        onMessageReceived(CastFakes.device(), CastAuthMessageHandler.AUTH_NAMESPACE, message)

    private fun reply(session: CastFakes.Session): JsonObject {
        // Waits for any sent message. single() then fails if more than one was sent, and limit = 2
        // keeps any spaces inside the JSON intact.
        Await.until("reply to the receiver") { session.sent.isNotEmpty() }
        val (namespace, json) = session.sent.single().split(" ", limit = 2)
        assertEquals(CastAuthMessageHandler.AUTH_NAMESPACE, namespace)
        return JsonParser.parseString(json).asJsonObject
    }

    /**
     * The exid, requestId and requestIdentifier values are expected to come back in the reply as
     * accountExternalIdentifier, requestId and requestIdentifier.
     */
    private val request = """{"type": "GET_LOGIN_DETAILS", "exid": "x-1", "requestId": "r-1", "requestIdentifier": "i-1"}"""

    @Test
    fun theReceiverLogsInWithAPinFetchedWithTheRefreshTokenOrElseWithTheAuthToken() {
        // Tokens for "ann" are issued by the server, so the pin request made with the refresh
        // token succeeds.
        val tokens = backend.issueTokens("ann")
        val withRefresh = handler(authManager(tokens["authorisationToken"].asString, tokens["refreshToken"].asString))
        val session = CastFakes.Session.create()
        withRefresh.startListening(session)
        assertEquals(CastAuthMessageHandler.AUTH_NAMESPACE, session.listenedNamespace)

        withRefresh.receive(request)
        val otp = reply(session)
        assertEquals("LOGIN_DETAILS", otp["type"].asString)
        assertEquals("x-1", otp["accountExternalIdentifier"].asString)
        assertEquals("r-1", otp["requestId"].asString)
        assertEquals("i-1", otp["requestIdentifier"].asString)
        val details = otp["details"].asJsonObject
        // The anchor is expected to be the hex form of "ann".hashCode(). The pin must be exactly
        // six digits.
        assertEquals(Integer.toHexString("ann".hashCode()), details["anchor"].asString)
        assertTrue(details["pin"].asString.matches(Regex("\\d{6}")))

        // With no refresh token, the reply carries the auth token and neither refreshToken nor
        // anchor.
        val withToken = handler(authManager("token-1", null))
        val second = CastFakes.Session.create()
        withToken.startListening(second)
        withToken.receive(request)
        val token = reply(second)["details"].asJsonObject
        assertEquals("token-1", token["authToken"].asString)
        assertTrue(!token.has("refreshToken") && !token.has("anchor"))

        // stopListening has to remove the callbacks for the auth namespace, which clears the
        // session's recorded namespace.
        withToken.stopListening(second)
        assertNull(second.listenedNamespace)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun failuresReachTheErrorListenerAndNothingIsSent() {
        val session = CastFakes.Session.create()
        // The refresh token "unknown" makes the pin request fail, and the failure reaches errors
        // asynchronously.
        val unknownRefresh = handler(authManager("token-1", "unknown"))
        unknownRefresh.startListening(session)
        unknownRefresh.receive(request)
        Await.until("OTP failure") { errors.isNotEmpty() }

        // Errors in order: the failed pin request, the LOGIN_ERROR carrying its reason "bad pin"
        // (index 1), the unparsable text, and a handler with no tokens at all. That makes 4
        // errors, and no reply is sent to the receiver.
        unknownRefresh.receive("""{"type": "LOGIN_ERROR", "reason": "bad pin"}""")
        unknownRefresh.receive("not json")
        handler(authManager(null, null)).apply { startListening(session) }.receive(request)
        assertEquals(4, errors.size)
        assertEquals("bad pin", errors[1].message)
        assertTrue(session.sent.isEmpty())
    }

    /**
     * Builds movie media with id "7", a buffered stream of 120000 ms, a title, a posterUrl string
     * and the given custom data JSON.
     */
    private fun mediaInfo(customData: String) = MediaInfo.Builder("7")
        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
        .setStreamDuration(120_000)
        .setMetadata(MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
            putString(MediaMetadata.KEY_TITLE, "Seven")
            putString("posterUrl", "https://img/7.jpg")
        })
        .setCustomData(JSONObject(customData))
        .build()

    @Test
    fun metadataComesFromTheReceiversMediaOnceEachTimeItChanges() {
        val fetcher = CastMetadataFetcher()
        val info = mediaInfo("""{"extendedMetadata": {"thumbnailsBifUrl": "https://img/7.bif", "castSkipMarkers": [
            {"startTimeMs": 0, "endTimeMs": 5000, "type": "skip_intro"}, {"startTimeMs": 9000, "type": "SKIP_CREDITS"}]}}""")
        val results = mutableListOf<ContentMetadata?>()

        // While the player is LOADING, the callback gets null right away; the assertion follows
        // with no wait.
        fetcher.fetchContentMetadata(CastFakes.Client.create(info, MediaStatus.PLAYER_STATE_LOADING, false)) { results.add(it) }
        assertEquals(listOf<ContentMetadata?>(null), results)

        val playing = CastFakes.Client.create(info, MediaStatus.PLAYER_STATE_PLAYING, false)
        // While PLAYING, the metadata arrives asynchronously.
        fetcher.fetchContentMetadata(playing) { results.add(it) }
        Await.until("metadata") { results.size == 2 }
        val metadata = results[1]!!
        assertEquals("7", metadata.id)
        assertEquals("Seven", metadata.title)
        assertEquals("https://img/7.jpg", metadata.thumbnailUrl)
        assertEquals("https://img/7.bif", metadata.bifsUrl)
        assertEquals(120_000L, metadata.durationMs)
        // Only the intro marker comes through: "skip_intro" maps to SKIP_INTRO, and the credits
        // marker, which has no endTimeMs, does not appear.
        assertEquals(listOf(ContentSkipMarker(0, 5000, ContentSkipMarker.Type.SKIP_INTRO)), metadata.skipMarkers)

        // The same media again is no change.
        fetcher.fetchContentMetadata(playing) { results.add(it) }
        Await.until("second answer") { results.size == 3 }
        assertNull(results[2])
    }

    @Test
    fun theReceiversMediaBecomesASourceAndWithoutPlayServicesNoDevicesAreAvailable() {
        // The custom data supplies a watchlist context and a seekable range of 1000000 to 1600000
        // ms.
        val info = mediaInfo("""{"watchContext": {"id": "w1", "type": "WATCHLIST", "ownerExternalId": "o-1"},
            "seekableRangeLimits": {"startMs": 1000000, "endMs": 1600000}}""")
        // with(CastUtil) brings createResolvableSource into scope as an extension on the client.
        val source = with(CastUtil) { CastFakes.Client.create(info, MediaStatus.PLAYER_STATE_PLAYING, false).createResolvableSource() }!!
        assertEquals("7", source.id)
        // A seekable range makes it live whatever the stream type.
        assertTrue(source.isLive)
        val context = source.watchContext as WatchContext.WatchlistContext
        assertEquals(WatchContext.ContextType.WATCHLIST, context.type)
        assertEquals("o-1", context.ownerExternalId)
        // The range's start becomes originalStartTimeMs.
        assertEquals(1_000_000L, (source.limitedSeekRange as LimitedSeekRange).originalStartTimeMs)

        // Per the test's name, Robolectric has no Play Services, so the cast state is
        // NO_DEVICES_AVAILABLE.
        assertEquals(CastState.NO_DEVICES_AVAILABLE, CastUtil.getCurrentCastState(RuntimeEnvironment.getApplication()))
    }
}

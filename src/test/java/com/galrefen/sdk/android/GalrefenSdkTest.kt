/*
 * Runs GalrefenSdk the way an app would, against a BackendServer loaded from a JSON catalogue
 * written to a temp file. Before and after each test the PlaybackServiceImpl singleton is cleared,
 * so each SDK binds to that test's base URL. Each test also gets a token issued for "ann".
 * Asynchronous results are awaited with waitFor, which alternates a pump hook, a main-looper step
 * and a short real sleep until a value appears. The tests cover settings caching and persistence,
 * player managers in custom and default UI, owner lifecycle, downloads, heartbeats and token
 * decoding.
 */
package com.galrefen.sdk.android

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import backend.BackendServer
import backend.PlaybackEndpoints
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.sdk.playback.AuthManager
import com.alletec.doris.sdk.playback.PlaybackServiceImpl
import com.alletec.doris.service.BeaconService
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.ui.view.DorisOutput
import com.alletec.doris.ui.view.DorisViewEvent
import com.galrefen.sdk.android.beacon.BeaconServiceImpl
import com.galrefen.sdk.android.config.GalrefenSdkConfig
import com.galrefen.sdk.android.config.PlayerConfig
import com.galrefen.sdk.android.config.UiConfig
import com.galrefen.sdk.android.error.GalrefenSdkError
import com.galrefen.sdk.android.settings.PlayerSettings
import com.galrefen.sdk.android.utils.JwtDecoder
import com.telrorix.shield.downloads.DownloadProviderImpl
import com.telrorix.shield.downloads.MemoryDownloadIndex
import com.telrorix.shield.downloads.VideoQuality
import com.telrorix.shield.downloads.entity.AssetData
import com.telrorix.shield.downloads.entity.DiceShieldError
import com.telrorix.shield.downloads.entity.DownloadState
import com.telrorix.shield.downloads.manager.DlmWrapper
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.nio.file.Files
import java.time.Duration
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/** The SDK as an app builds it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class GalrefenSdkTest {
    /**
     * Temp files and folders for catalogues and the download cache; the rule deletes them after
     * each test.
     */
    @get:Rule val tmp = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var backend: BackendServer
    private lateinit var token: String
    private lateinit var config: GalrefenSdkConfig

    /**
     * vod 7 and live 9 point to the same DASH manifest. Download 5 is an empty object. init
     * supplies the API versions and the skipAd label that the settings test reads.
     */
    private val catalogue = """{"vods": {"7": {"title": "Seven", "media": "2s.mpd", "protocol": "DASH"}},
        "downloads": {"5": {}},
        "lives": {"9": {"title": "Nine", "media": "2s.mpd", "protocol": "DASH"}},
        "init": {"settings": {"videoApiVersion": 4, "liveApiVersion": 4},
                 "labels": {"translations": {"skipAd": "Skip ad"}}}}"""

    @Before
    fun setUp() {
        resetPlaybackService()
        backend = start(catalogue)
        // The authorisationToken from the issued tokens becomes the token that the AuthManager in
        // config() hands out.
        token = backend.issueTokens("ann").get("authorisationToken").asString
        config = config(backend.baseUrl())
    }

    @After
    fun tearDown() {
        backend.stop()
        // Restores RxJava's default schedulers, which the heartbeat test replaces with a
        // TestScheduler.
        RxJavaPlugins.reset()
        resetPlaybackService()
    }

    private fun start(json: String): BackendServer {
        val file = tmp.newFile().toPath()
        Files.writeString(file, json)
        return BackendServer.start(0, file)
    }

    private fun config(baseUrl: String): GalrefenSdkConfig {
        val auth = object : AuthManager {
            // token is read on each call, so the AuthManager always returns the value set in
            // setUp; getRefreshToken always gives null.
            override fun getAuthToken(callback: AuthManager.AuthTokenCallback) = callback.onResult(token)
            override fun getRefreshToken(callback: AuthManager.RefreshTokenCallback) = callback.onResult(null)
            // A token the backend never issued: the retry after a 401 gets a 401 too.
            override fun refreshAuthToken(expiredAuthToken: String, callback: AuthManager.AuthTokenCallback) =
                callback.onResult(expiredAuthToken + "0")
        }
        return GalrefenSdkConfig(auth, ApiConfig.create("dce", baseUrl, ApiConfig.Env.STAGING, "key-1", contentLanguageCode = "en"))
    }

    /** The HTTP client is a process-wide singleton bound to the first base URL it was given. */
    private fun resetPlaybackService() {
        // Sets the private static INSTANCE field to null by reflection, so the singleton described
        // above is no longer held.
        PlaybackServiceImpl::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /** Run on each turn of waitFor, e.g. to let the test's clock tick. */
    private var pump: () -> Unit = {}

    /**
     * Returns the first non-null value; null from value() means "not yet". Each turn runs pump,
     * moves the main looper 5 ms, then sleeps 5 ms of real time so work on other threads, such as
     * HTTP calls, can go on. The deadline is real time. After millis ms it throws an
     * AssertionError naming what.
     */
    private fun <T> waitFor(what: String, millis: Long = 30_000, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline) {
            pump()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
            value()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Counts the requests the backend recorded whose text starts with prefix, such as "GET
     * /api/v1/init".
     */
    private fun count(prefix: String) = PlaybackEndpoints.requests(backend).count { it.startsWith(prefix) }

    /**
     * Returns whichever of the PlayerSettings or the GalrefenSdkError the callback delivers;
     * callers cast the result.
     */
    private fun settingsOf(sdk: GalrefenSdk): Any {
        var outcome: Any? = null
        sdk.resolveSettings(object : GalrefenSdk.SettingsResult {
            override fun onError(error: GalrefenSdkError) { outcome = error }
            override fun onSuccess(settings: PlayerSettings) { outcome = settings }
        })
        return waitFor("settings") { outcome }
    }

    @Test
    fun settingsAreCachedPerContentLanguageAndPersistedForWhenTheCallFails() {
        val sdk = GalrefenSdk(context, config)
        assertEquals("Skip ad", (settingsOf(sdk) as PlayerSettings).adLabels!!.skipLabel)
        // A second call in the same language is answered without a request, so the init count
        // stays at 1.
        settingsOf(sdk)
        assertEquals(1, count("GET /api/v1/init"))
        // Changing contentLanguageCode on the shared ApiConfig is enough to cause a fresh init
        // request.
        config.apiConfig.contentLanguageCode = "de"
        settingsOf(sdk)
        assertEquals(2, count("GET /api/v1/init"))

        // A new SDK whose backend is gone reads back the copy persisted above.
        val gone = start(catalogue).also { it.stop() }
        resetPlaybackService()
        val offline = settingsOf(GalrefenSdk(context, config(gone.baseUrl())))
        assertEquals("Skip ad", (offline as PlayerSettings).adLabels!!.skipLabel)
    }

    /**
     * Collects every non-null player event from the DorisOutput handed to each created manager.
     */
    private val events = mutableListOf<DorisPlayerEvent>()
    private val output = object : DorisOutput {
        override fun onViewEvent(event: DorisViewEvent?) {}
        override fun onPlayerEvent(event: DorisPlayerEvent?) { event?.let(events::add) }
        override fun onAdEvent(event: DorisAdEvent?) {}
    }

    /**
     * Holds the controller of the latest manager's activity so tests can drive its lifecycle.
     */
    private lateinit var owner: ActivityController<ComponentActivity>

    /**
     * Sets up a fresh ComponentActivity, asks a new SDK for a PlayerManager in that activity, and
     * fails with the error's text if onError fires instead.
     */
    private fun managerOf(mode: UiConfig.UiMode): PlayerManager {
        owner = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val activity = owner.get()
        var outcome: Any? = null
        GalrefenSdk(activity, config).createPlayerManager(activity, PlayerConfig(), UiConfig(mode), output,
            object : GalrefenSdk.Result {
                override fun onError(error: GalrefenSdkError) { outcome = error }
                override fun onSuccess(playerManager: PlayerManager) { outcome = playerManager }
            })
        return waitFor("player manager") { outcome } as? PlayerManager ?: throw AssertionError(outcome.toString())
    }

    @Test
    fun customUiPlayerManagerPlaysAVodWithHeartbeatsAndFollowsItsOwner() {
        val manager = managerOf(UiConfig.UiMode.Custom)
        val errors = mutableListOf<GalrefenSdkError>()
        manager.load(ResolvableSource.Builder().setId("7").build(), object : PlayerManager.Listener {
            override fun onError(error: GalrefenSdkError) { errors.add(error) }
        })
        val exo = manager.localPlayer.exoPlayer
        // takeIf turns false into null, so waitFor keeps polling until playback has started.
        waitFor("playing") { exo.isPlaying.takeIf { it } }
        assertEquals("7", exo.currentMediaItem?.mediaId)
        assertEquals("Seven", manager.getUiManager().uiManagerConfig.nowPlayingInfo.title)
        assertTrue(events.isNotEmpty())
        // The backend records heartbeats in order; the first carries status FIRST.
        assertEquals("FIRST", waitFor("first heartbeat") { PlaybackEndpoints.heartbeats(backend).firstOrNull() }.get("status").asString)
        manager.pause()
        manager.seekTo(1_000)
        // Polls until the player is both paused and at 1 000 ms or later.
        waitFor("paused at 1 s") { (!exo.isPlaying && exo.currentPosition >= 1_000).takeIf { it } }
        manager.play()
        waitFor("playing again") { exo.isPlaying.takeIf { it } }
        // Custom UI: the player pauses while its owner is stopped and goes on when it starts again.
        owner.pause().stop()
        assertFalse(exo.playWhenReady)
        owner.start()
        assertTrue(exo.playWhenReady)
        manager.unload()
        assertTrue(manager.localPlayer.isStopped)
        // After unload the second recorded heartbeat carries status LAST.
        assertEquals("LAST", waitFor("last heartbeat") { PlaybackEndpoints.heartbeats(backend).getOrNull(1) }.get("status").asString)
        manager.release()
        assertTrue(errors.isEmpty())
    }

    @Test
    fun theFirstOwnersStopLeavesTheManagerMadeForTheSecondOwnerPlaying() {
        val first = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        owner = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        // The SDK is built on the first activity, and both managers come from it.
        val sdk = GalrefenSdk(first.get(), config)
        val made = mutableListOf<Any>()
        val result = object : GalrefenSdk.Result {
            override fun onError(error: GalrefenSdkError) { made += error }
            override fun onSuccess(playerManager: PlayerManager) { made += playerManager }
        }
        sdk.createPlayerManager(first.get(), PlayerConfig(), UiConfig(UiConfig.UiMode.Custom), output, result)
        waitFor("first manager") { made.getOrNull(0) }
        sdk.createPlayerManager(owner.get(), PlayerConfig(), UiConfig(UiConfig.UiMode.Custom), output, result)
        val manager = waitFor("second manager") { made.getOrNull(1) } as? PlayerManager ?: throw AssertionError(made.toString())
        manager.play()
        assertTrue(manager.localPlayer.exoPlayer.playWhenReady)
        // Stopping the first activity, which was the SDK's context and the first manager's owner,
        // leaves the second manager's playWhenReady unchanged.
        first.pause().stop()
        assertTrue(manager.localPlayer.exoPlayer.playWhenReady)
        // Releases both managers, the first included.
        made.filterIsInstance<PlayerManager>().forEach { it.release() }
    }

    @Test
    fun defaultUiPlayerManagerShowsALiveEventInTheSdkPlayerView() {
        val manager = managerOf(UiConfig.UiMode.Default)
        manager.load(ResolvableSource.Builder().setId("9").setIsLive(true).build(), object : PlayerManager.Listener {
            override fun onError(error: GalrefenSdkError) = throw AssertionError(error)
        })
        val exo = manager.localPlayer.exoPlayer
        waitFor("playing") { exo.isPlaying.takeIf { it } }
        assertEquals("9", exo.currentMediaItem?.mediaId)
        // In default UI the SDK's player view has children.
        assertTrue(manager.getUiManager().getPlayerView()!!.childCount > 0)
        assertEquals("Nine", manager.getUiManager().uiManagerConfig.nowPlayingInfo.title)
        manager.release()
    }

    /**
     * Returns the error passed to onError for source, waiting until it arrives.
     */
    private fun loadError(manager: PlayerManager, source: ResolvableSource): GalrefenSdkError {
        var failure: GalrefenSdkError? = null
        manager.load(source, object : PlayerManager.Listener {
            override fun onError(error: GalrefenSdkError) { failure = error }
        })
        return waitFor("load error") { failure }
    }

    @Test
    fun downloadedContentPlaysFromTheDownloadAndWhatCantBeResolvedReachesTheListener() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // The connectivity shadow reports an active, connected Wi-Fi network with the validated
        // capability.
        val wifi = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        }
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        // Downloads use an in-memory index and a SimpleCache in a temp folder; NoOpCacheEvictor
        // never evicts, so the downloaded data stays.
        DlmWrapper.setStorage(MemoryDownloadIndex(), SimpleCache(tmp.newFolder(), NoOpCacheEvictor()))
        // Clears the static instance field by reflection before getInstance is called, so a
        // provider from an earlier test is not reused.
        DownloadProviderImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val downloads = DownloadProviderImpl.getInstance(context)
        downloads.setup(backend.baseUrl(), "dce", "key-1", "device-1", null)
        downloads.setToken(token) {}
        var state: DownloadState? = null
        // Keeps only the latest state seen for asset 5.
        downloads.downloadsObservable.subscribe { if (it.assetId == "5") state = it.state }
        downloads.addDownload("5", VideoQuality.HIGH, Locale.ENGLISH, null, "Five", null, null, "vtt", null, null, null, null)
            .subscribe()
        waitFor("download") { state?.takeIf { it == DownloadState.DOWNLOADED } }
        var stored: AssetData? = null
        downloads.getDownload("5", false).subscribe { stored = it }
        // The stored asset's URL is what the offline media item should point at.
        val url = waitFor("stored download") { stored }.url

        val manager = managerOf(UiConfig.UiMode.Custom)
        manager.load(ResolvableSource.Builder().setId("5").setPreferDownloadedContent(true).build(), true,
            object : PlayerManager.Listener {
                override fun onError(error: GalrefenSdkError) = throw AssertionError(error)
            })
        val item = waitFor("offline item") { manager.localPlayer.exoPlayer.currentMediaItem }
        assertEquals(url, item.localConfiguration!!.uri.toString())

        // Asset 6 was never downloaded, so loading it with downloaded content preferred fails with
        // a DiceShieldError as the cause.
        val missing = loadError(manager, ResolvableSource.Builder().setId("6").setPreferDownloadedContent(true).build())
        assertTrue(missing.cause is DiceShieldError)
        // Id 404 is not in the catalogue, so the backend's 404 reaches the listener as
        // InvalidStatusCode.
        val unknown = loadError(manager, ResolvableSource.Builder().setId("404").build())
        assertEquals(404, (unknown as GalrefenSdkError.InvalidStatusCode).code)
        manager.release()
    }

    @Test
    fun heartbeatsFollowPlayAndPauseAndA401EndsThemAsAccessForbidden() {
        val clock = TestScheduler()
        // Every computation scheduler becomes the TestScheduler, so scheduled heartbeat work runs
        // only when pump triggers or advances it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val beacons = BeaconServiceImpl(config.authManager, config.apiConfig)
        var fatal: BeaconService.BeaconError? = null
        // A position of 12 000 ms is reported as progress 12.
        beacons.update(12_000)
        pump = { clock.triggerActions() }
        // fatal holds the error reported through the callback.
        beacons.start("7", false, true, BeaconService.BeaconAction.VOD, null) { fatal = it }
        val first = waitFor("first heartbeat") { PlaybackEndpoints.heartbeats(backend).singleOrNull() }
        assertEquals("FIRST", first.get("status").asString)
        assertEquals(12, first.get("progress").asInt)

        // Paused at the same position: the ticks are answered locally.
        beacons.paused()
        // Each waitFor turn now moves the Rx clock 60 s on. Because the value is always null,
        // waitFor times out after 500 ms, and runCatching swallows that timeout, so this is only a
        // 500 ms window.
        pump = { clock.advanceTimeBy(60, TimeUnit.SECONDS) }
        runCatching { waitFor("nothing", 500) { null } }
        assertEquals(1, PlaybackEndpoints.heartbeats(backend).size)

        // Playing again more than an interval after the last ack sends one at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        pump = { clock.triggerActions() }
        beacons.playing()
        val second = waitFor("second heartbeat") { PlaybackEndpoints.heartbeats(backend).getOrNull(1) }
        // Heartbeats after the first carry no status field.
        assertNull(second.get("status"))

        // Once the token is revoked, the backend rejects it, and the refreshed token is rejected
        // as well.
        PlaybackEndpoints.revoke(backend, token)
        pump = { clock.advanceTimeBy(60, TimeUnit.SECONDS) }
        assertEquals(BeaconService.BeaconError.ACCESS_FORBIDDEN, waitFor("fatal error") { fatal })
    }

    /**
     * Builds a three-part token with a fixed header and signature. The payload is URL-safe Base64
     * with no padding or line breaks, which is how JWT encodes its parts.
     */
    private fun jwt(payload: String) = "e30." +
        Base64.encodeToString(payload.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) + ".sig"

    @Test
    fun decodesTheUserAndAdsIdsFromTheToken() {
        val token = jwt("""{"sub": "ann", "ads": {"id": "ppid-1"}}""")
        assertEquals("ann", JwtDecoder.getUserId(token))
        assertEquals("ppid-1", JwtDecoder.getAdsId(token))
        // A string that is not a token gives an empty user id rather than an error.
        assertEquals("", JwtDecoder.getUserId("not-a-jwt"))
        // A payload without an ads object gives a null ads id.
        assertNull(JwtDecoder.getAdsId(jwt("""{"sub": "bob"}""")))
    }
}

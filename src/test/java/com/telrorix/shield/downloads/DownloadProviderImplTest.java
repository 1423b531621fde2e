/*
 * Runs DownloadProviderImpl against a BackendServer whose catalogue gives each asset id its own
 * behaviour: subtitles and expiry periods, slow segments, DRM, a lost entitlement, or a conflict.
 * setUp starts the backend and reports Wi-Fi. It then gives DlmWrapper an in-memory index and a
 * cache in a temporary folder, clears the provider singleton and the Realm data, sets the provider
 * up with the backend URL and a valid token, and subscribes to its update stream. Provider calls
 * return Observables. ok, errorCode and finish wait for each to end while idling the main looper,
 * and waitUntil polls a condition against the recorded updates. Refusals arrive as DiceShieldError
 * carrying a string code.
 */
package com.telrorix.shield.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.offline.Download;

import com.google.gson.JsonObject;
import com.telrorix.shield.downloads.entity.AssetData;
import com.telrorix.shield.downloads.entity.DiceShieldError;
import com.telrorix.shield.downloads.entity.DownloadState;
import com.telrorix.shield.downloads.entity.DownloadUpdateInfo;
import com.telrorix.shield.downloads.manager.DlmWrapper;

import backend.BackendServer;
import backend.DownloadEndpoints;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;
import io.realm.Realm;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The download jobs through DownloadProviderImpl, against the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadProviderImplTest {

    /**
     * ISO-8601 periods of 30 days unwatched, 48 hours partly watched and 24 hours fully watched;
     * the list test expects the unwatched expiry at download time plus 30 × 86400 seconds.
     */
    private static final String PERIODS = "\"periodNoWatch\": \"P30D\", \"periodPartialWatch\": \"PT48H\","
            + " \"periodCompleteWatch\": \"PT24H\", \"renewAllowed\": true";
    /**
     * Each key is an asset id the backend serves differently; "clear2" has no extras, "gone" is
     * not entitled, and each conflict carries a code that the provider maps to its own error code.
     */
    private static final String CATALOGUE = "{\"downloads\": {"
            + "\"clear\": {\"subtitles\": [\"en\"], " + PERIODS + "},"
            + "\"clear2\": {},"
            + "\"slow\": {\"segmentDelayMs\": 700},"
            + "\"drm\": {\"drm\": true},"
            + "\"gone\": {\"entitled\": false},"
            + "\"video-limit\": {\"conflict\": {\"code\": \"VIDEO_DOWNLOAD_LIMIT\", \"message\": \"Video limit\"}},"
            + "\"device-limit\": {\"conflict\": {\"code\": \"DEVICE_DOWNLOAD_LIMIT\", \"message\": \"Device limit\"}},"
            + "\"limit\": {\"conflict\": {\"code\": \"OTHER\", \"message\": \"Limit\"}}}}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer backend;
    private Application app;
    private DownloadProvider provider;
    private String token;
    /**
     * Counts calls of the token-expiry callback handed to setToken.
     */
    private final AtomicInteger tokenExpired = new AtomicInteger();
    /**
     * Copy-on-write, because provider threads append while the test thread iterates in hasUpdate
     * and waitUntil.
     */
    private final List<DownloadUpdateInfo> updates = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Path catalogue = tmp.newFile("catalogue.json").toPath();
        Files.writeString(catalogue, CATALOGUE);
        backend = BackendServer.start(0, catalogue);
        app = RuntimeEnvironment.getApplication();
        // Wi-Fi from the start, so the Wi-Fi-only rule refuses nothing until a test switches to
        // mobile.
        setNetwork(ConnectivityManager.TYPE_WIFI);

        // Storage has to be set before the provider is built, so its downloads land in this test's
        // memory index and cache.
        DlmWrapper.setStorage(new MemoryDownloadIndex(), new SimpleCache(tmp.newFolder("cache"), new NoOpCacheEvictor()));
        Field instance = DownloadProviderImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance build a provider bound to this test's
        // storage and backend.
        instance.set(null, null);
        // Removes download records an earlier test left in the default Realm.
        Realm.getDefaultInstance().deleteAll();

        provider = DownloadProviderImpl.getInstance(app);
        provider.setup(backend.baseUrl(), "realm", "api-key", "device-1", null);
        // A token the backend accepts, kept so tests can restore it after switching to
        // "expired-token".
        token = backend.issueTokens("viewer").get("authorisationToken").getAsString();
        provider.setToken(token, tokenExpired::incrementAndGet);
        // Subscribed before any action, so every update of the test is recorded.
        provider.getDownloadsObservable().subscribe(updates::add);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void addDownloadsClearStreamWholeWithImagesAndSubtitlesAndTracksIt() throws Exception {
        String poster = backend.baseUrl() + "/media/downloads/clear/poster.jpg";
        // The poster is fetched from the backend along with the stream.
        ok(add("clear", Collections.singletonMap("poster", poster), null));

        waitUntil("DOWNLOADED update", () -> hasUpdate("clear", DownloadState.DOWNLOADED));
        AssetData data = ok(provider.getDownload("clear", false));
        assertEquals(DownloadState.DOWNLOADED, data.getDownloadState());
        assertEquals(1.0, data.getDownloadProgress(), 0.0);
        // Locale.ENGLISH is stored as its three-letter code "eng".
        assertEquals("eng", data.getLanguage());
        assertEquals("HIGH", data.getQuality());
        assertTrue(data.getDownloadId().startsWith("dl-clear-"));
        // The poster file is 512 bytes, and the media of three 512-byte pieces totals 3 × 512 =
        // 1536 bytes.
        assertEquals(512, new File(data.getImagesMap().get("poster")).length());
        assertTrue(new File(data.getSubtitlesMap().get("en")).exists());
        Download media = DlmWrapper.getInstance(app).getDownloadManager().getDownloadIndex().getDownload("clear");
        assertEquals(Download.STATE_COMPLETED, media.state);
        assertEquals(3 * 512, media.getBytesDownloaded());

        // One tracking call follows completion, with action DOWNLOADED and the same download id.
        waitUntil("DOWNLOADED tracking call", () -> DownloadEndpoints.trackCalls(backend).size() == 1);
        JsonObject call = DownloadEndpoints.trackCalls(backend).get(0);
        assertEquals("DOWNLOADED", call.get("action").getAsString());
        assertEquals(data.getDownloadId(), call.get("downloadId").getAsString());
    }

    @Test
    public void addOfProtectedStreamReportsMissingDeviceDrmAndLeavesNoRecord() {
        // The DRM asset fails with -104 and leaves neither a media task nor a record; the second
        // attempt gets the same code, not the duplicate code -102.
        assertEquals("-104", errorCode(add("drm", null, "widevine")));
        assertTrue(DlmWrapper.getInstance(app).getDownloadManager().getCurrentDownloads().isEmpty());
        assertTrue(ok(provider.getAllDownloads(false)).isEmpty());
        assertEquals("-104", errorCode(add("drm", null, "widevine")));
    }

    @Test
    public void addWhoseImageFailsLeavesNoRecordSoItCanBeRetried() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket yields a local port nothing listens on, so
        // fetching the poster fails.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Map<String, String> broken = Collections.singletonMap("poster", "http://localhost:" + closedPort + "/poster.jpg");
        // The image failure gives -105; the retry fails the same way rather than as a duplicate,
        // showing no record was kept.
        assertEquals("-105", errorCode(add("clear", broken, null)));
        assertTrue(ok(provider.getAllDownloads(false)).isEmpty());
        assertEquals("-105", errorCode(add("clear", broken, null)));
    }

    @Test
    public void pauseResumeAndCancelAll() {
        // "slow" delays each segment by 700 ms, keeping it in progress long enough to pause and
        // resume.
        ok(add("slow", null, null));
        ok(provider.pauseDownload("slow"));
        waitUntil("PAUSED update", () -> hasUpdate("slow", DownloadState.PAUSED));
        // Clearing stops the DOWNLOADING check from matching an update that came before the pause.
        updates.clear();
        ok(provider.resumeDownload("slow"));
        waitUntil("DOWNLOADING update", () -> hasUpdate("slow", DownloadState.DOWNLOADING));

        finish(provider.cancelAllDownloads()).assertNoErrors();
        // Once cancel-all has completed, the NOT_DOWNLOADED update is already there, so no waiting
        // is needed; the media task goes away later, hence the wait.
        assertTrue(hasUpdate("slow", DownloadState.NOT_DOWNLOADED));
        assertTrue(ok(provider.getAllDownloads(false)).isEmpty());
        waitUntil("media task removed", () -> DlmWrapper.getInstance(app).getDownloadManager().getCurrentDownloads().isEmpty());
    }

    @Test
    public void startedDownloadStartsTheServiceWhichGoesForeground() {
        // Clears the helpers that media3's DownloadService keeps statically, so the service built
        // below starts without any left by earlier tests.
        androidx.media3.exoplayer.offline.DownloadService.clearDownloadManagerHelpers();
        ok(add("slow", null, null));
        // Adding a download starts the app's DownloadService, and Robolectric records that intent
        // without running the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());

        // Builds the service from the recorded intent and runs onStartCommand, after which a
        // foreground notification is expected.
        DownloadService service = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1).get();
        waitUntil("foreground notification", () -> shadowOf(service).getLastForegroundNotification() != null);
    }

    @Test
    public void removalIsTrackedFirstAndQueuedWhenUnauthorisedOrOffline() {
        downloadWhole("clear");
        downloadWhole("clear2");
        waitUntil("DOWNLOADED tracking calls", () -> DownloadEndpoints.trackCalls(backend).size() == 2);

        // With an expired token the removal still completes locally, and the backend's refusal
        // triggers the expiry callback once.
        provider.setToken("expired-token", tokenExpired::incrementAndGet);
        ok(provider.removeDownload("clear"));
        waitUntil("token expiry callback", () -> tokenExpired.get() == 1);

        // offline.invalid uses a reserved name that never resolves, so the DELETED call cannot go
        // out; the record is still removed and the count stays at 2.
        provider.setup("http://offline.invalid", "realm", "api-key", "device-1", null);
        provider.setToken(token, tokenExpired::incrementAndGet);
        ok(provider.removeDownload("clear2"));
        assertTrue(ok(provider.getAllDownloads(false)).isEmpty());
        assertEquals(2, DownloadEndpoints.trackCalls(backend).size());

        // Back on the reachable backend with a valid token, both queued DELETED calls are sent,
        // taking the count from 2 to 4.
        provider.setup(backend.baseUrl(), "realm", "api-key", "device-1", null);
        provider.setToken(token, tokenExpired::incrementAndGet);
        waitUntil("queued DELETED calls", () -> DownloadEndpoints.trackCalls(backend).size() == 4);
        assertEquals("DELETED", DownloadEndpoints.trackCalls(backend).get(2).get("action").getAsString());
        assertEquals("DELETED", DownloadEndpoints.trackCalls(backend).get(3).get("action").getAsString());
    }

    @Test
    public void listWithAccessRefreshAppliesPeriodsExpiresTheUnentitledAndWaitsForAToken() {
        downloadWhole("clear");
        downloadWhole("gone");
        provider.setToken("expired-token", tokenExpired::incrementAndGet);
        // A list with access refresh needs the backend; with an expired token it emits nothing and
        // waits, which the extra 300 ms of idling confirms.
        TestObserver<List<AssetData>> list = provider.getAllDownloads(true).test();
        waitUntil("token expiry callback", () -> tokenExpired.get() == 1);
        idle(300);
        list.assertNoValues();

        provider.setToken(token, tokenExpired::incrementAndGet);
        waitUntil("list", () -> list.values().size() == 1);
        // Seconds, the unit of the download time and expiry.
        long now = System.currentTimeMillis() / 1000L;
        for (AssetData data : list.values().get(0)) {
            if (data.getId().equals("clear")) {
                assertEquals("PT48H", data.getPeriodPartialWatch());
                // P30D adds 2,592,000 seconds to the download time.
                assertEquals(data.getDownloadTime() + 30 * 86400L, (long) data.getExpiryDate());
            } else {
                assertNull(data.getPeriodNoWatch());
                // The unentitled asset gets no periods and an expiry within 5 seconds of now.
                assertTrue(Math.abs(data.getExpiryDate() - now) < 5);
            }
        }
        // The stored record carries the new expiry too, not just the emitted list.
        AssetData stored = ok(provider.getDownload("clear", false));
        assertEquals(stored.getDownloadTime() + 30 * 86400L, (long) stored.getExpiryDate());
    }

    @Test
    public void watchProgressMovesExpiryFromPartialToCompletePeriod() {
        // The metadata gives a duration of 100 and the periods are passed directly, with renewal
        // allowed.
        ok(provider.addDownload("clear", VideoQuality.HIGH, Locale.ENGLISH, "widevine", "Clear",
                "{\"duration\": 100}", null, null, "P30D", "PT48H", "PT24H", true));
        // Progress 10 of 100 is a partial watch, so expiry is playTime + 48 × 3600 = playTime +
        // 172,800 seconds.
        ok(provider.updateWatchProgress("clear", 10));
        AssetData data = ok(provider.getDownload("clear", false));
        assertEquals(data.getPlayTime() + 48 * 3600L, (long) data.getExpiryDate());

        // Reaching the duration switches to the complete period: playTime + 86,400 seconds.
        ok(provider.updateWatchProgress("clear", 100));
        data = ok(provider.getDownload("clear", false));
        assertEquals(100.0, data.getMaxWatchProgress(), 0.0);
        assertEquals(data.getPlayTime() + 24 * 3600L, (long) data.getExpiryDate());

        updates.clear();
        ok(provider.refreshExpiryDate("clear"));
        // the progress poll may emit updates of its own; the refresh's update carries the expiry
        Long expiry = data.getExpiryDate();
        assertTrue(updates.stream().anyMatch(update -> expiry.equals(update.getExpiryDate())));
    }

    @Test
    public void conflictsMapToTheirCodes() {
        // VIDEO_DOWNLOAD_LIMIT maps to -215, DEVICE_DOWNLOAD_LIMIT to -213 and any other conflict
        // code to -212, and none of them leaves a record.
        assertEquals("-215", errorCode(add("video-limit", null, null)));
        assertEquals("-213", errorCode(add("device-limit", null, null)));
        assertEquals("-212", errorCode(add("limit", null, null)));
        assertTrue(ok(provider.getAllDownloads(false)).isEmpty());
    }

    @Test
    public void addIsRefusedWhenDuplicatePausedWifiOnlyOrNotReady() {
        downloadWhole("clear");
        // Adding an id that is already downloaded gives -102.
        assertEquals("-102", errorCode(add("clear", null, null)));

        ok(provider.pauseAllDownloads());
        // While all downloads are paused, a new add gives -209.
        assertEquals("-209", errorCode(add("clear2", null, null)));
        ok(provider.resumeAllDownloads());

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        provider.setWiFiOnlyDownloads(true);
        // On mobile with Wi-Fi-only set, both adding and resuming give -116.
        assertEquals("-116", errorCode(add("clear2", null, null)));
        assertEquals("-116", errorCode(provider.resumeAllDownloads()));
        provider.setWiFiOnlyDownloads(false);

        provider.reset();
        // After reset the provider refuses adds with -110 until it is set up again.
        assertEquals("-110", errorCode(add("clear2", null, null)));
    }

    @Test
    public void renewLicenseIsRefusedWhenNotAllowedOrWithoutLicence() {
        // renewAllowed is false, so renewing gives -214; the downloaded "clear2" gives -107, and
        // an unknown id gives -100.
        ok(provider.addDownload("clear", VideoQuality.HIGH, Locale.ENGLISH, "widevine", "Clear", null, null, null,
                null, null, null, false));
        assertEquals("-214", errorCode(provider.renewLicense("clear")));
        downloadWhole("clear2");
        assertEquals("-107", errorCode(provider.renewLicense("clear2")));
        assertEquals("-100", errorCode(provider.renewLicense("unknown")));
    }

    private Observable<?> add(String id, Map<String, String> images, String drmScheme) {
        // Quality HIGH, English, the id as title, no metadata or periods, and the drmScheme and
        // images as given.
        return provider.addDownload(id, VideoQuality.HIGH, Locale.ENGLISH, drmScheme, id, null, images, "vtt",
                null, null, null, null);
    }

    private void downloadWhole(String id) {
        ok(add(id, null, null));
        waitUntil(id + " DOWNLOADED", () -> hasUpdate(id, DownloadState.DOWNLOADED));
    }

    private boolean hasUpdate(String id, DownloadState state) {
        for (DownloadUpdateInfo update : updates) {
            if (update.getAssetId().equals(id) && update.getState() == state) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits for the stream to end, then fails on any error or on an empty result, and returns the
     * last value.
     */
    private <T> T ok(Observable<T> observable) {
        TestObserver<T> observer = finish(observable);
        observer.assertNoErrors();
        assertFalse("no value", observer.values().isEmpty());
        return observer.values().get(observer.values().size() - 1);
    }

    private String errorCode(Observable<?> observable) {
        Throwable[] errors = new Throwable[1];
        // The predicate stores the error and always returns true, so the error can be checked as
        // DiceShieldError afterwards.
        finish(observable).assertError(e -> (errors[0] = e) != null);
        Throwable error = errors[0];
        if (!(error instanceof DiceShieldError)) {
            throw new AssertionError("not a DiceShieldError", error);
        }
        return ((DiceShieldError) error).getCode();
    }

    private <T> TestObserver<T> finish(Observable<T> observable) {
        TestObserver<T> observer = observable.test();
        // await with 5 ms returns true once the stream has ended; between tries waitUntil idles
        // the main looper, which callbacks posted to it need in order to run.
        waitUntil("end of stream", () -> {
            try {
                return observer.await(5, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return observer;
    }

    private void waitUntil(String what, BooleanSupplier condition) {
        // 15 seconds; on timeout the message lists every recorded update with its id, state and
        // error.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                StringBuilder seen = new StringBuilder();
                for (DownloadUpdateInfo u : updates) {
                    seen.append('\n').append(u.getAssetId()).append(' ').append(u.getState()).append(' ').append(u.getError());
                }
                fail("timed out waiting for " + what + "; updates:" + seen);
            }
            idle(10);
        }
    }

    /**
     * Alternates running the main looper for 5 ms and sleeping 5 ms of real time, so background
     * threads progress as well; one round always runs, even for 0 ms.
     */
    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Reports a connected, validated network through both NetworkInfo and NetworkCapabilities,
     * with a Wi-Fi or cellular transport matching the given type.
     */
    private void setNetwork(int type) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addTransportType(type == ConnectivityManager.TYPE_WIFI
                ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }
}

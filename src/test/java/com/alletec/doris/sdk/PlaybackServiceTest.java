/*
 * Checks the playback HTTP client and the auth manager against a local backend. Cases are detail
 * fetches in both API versions, the live DVR request, playlist neighbours, a refresh after a
 * revoked token, guest check-in and a failed login. The backend, config and client are made once
 * for the class. The client is a process-wide singleton, cleared by reflection first so it is
 * built with this backend's config. The auth manager singleton and the backend's request log
 * outlive each test, so request counts are compared as before and after deltas.
 */
package com.alletec.doris.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;
import backend.PlaybackEndpoints;

import com.alletec.doris.sdk.beacon.BeaconPayload;
import com.alletec.doris.sdk.playback.ApiConfig;
import com.alletec.doris.sdk.playback.PlaybackResponse;
import com.alletec.doris.sdk.playback.PlaybackService;
import com.alletec.doris.sdk.playback.PlaybackServiceImpl;
import com.alletec.doris.sdk.playback.PlaybackServicePolicy;
import com.alletec.doris.sdk.playback.internal.HttpResponse;
import com.alletec.doris.sdk.util.DiceAuthManagerImpl;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The HTTP client and the auth manager against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The API key and realm match the config below. It holds one user, two VODs (8 marked DASH),
     * one live event and playlist p1 listing 6, 7 and 8.
     */
    private static final String CATALOGUE = "{\"apiKey\": \"key-1\", \"realm\": \"dce\","
            + " \"users\": [{\"id\": \"ann@example.com\", \"secret\": \"pw\"}],"
            + " \"vods\": {\"7\": {\"title\": \"Seven\", \"media\": \"2s.wav\"},"
            + "  \"8\": {\"title\": \"Eight\", \"media\": \"2s.wav\", \"protocol\": \"DASH\"}},"
            + " \"lives\": {\"9\": {\"title\": \"Nine\", \"media\": \"2s.wav\"}},"
            + " \"playlists\": {\"p1\": [\"6\", \"7\", \"8\"]}}";

    private static BackendServer backend;
    private static ApiConfig config;
    private static PlaybackService service;
    /**
     * A single instance shared by every test, so its credential can carry over from one test to
     * the next.
     */
    private static final DiceAuthManagerImpl auth = DiceAuthManagerImpl.getInstance();

    @BeforeClass
    public static void startBackend() throws Exception {
        Path catalogue = tmp.newFile("catalogue.json").toPath();
        Files.writeString(catalogue, CATALOGUE);
        // Port 0 lets the system pick a free port, and baseUrl() reports it for the config.
        backend = BackendServer.start(0, catalogue);
        config = ApiConfig.Companion.create("dce", backend.baseUrl(), ApiConfig.Env.STAGING, "key-1",
                null, "en-US", null);
        // One HTTP client per process, made with the first config: another test's may be left over.
        java.lang.reflect.Field instance = PlaybackServiceImpl.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        service = PlaybackServiceImpl.getInstance(config, auth);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static <T> T await(Observable<T> observable) {
        // test() subscribes at once, so the request starts here.
        TestObserver<T> observer = observable.test();
        long deadline = System.currentTimeMillis() + 10_000;
        try {
            // Waits 5 ms at a time and idles the main looper between waits, so results posted
            // there can arrive, giving up at the 10 s deadline.
            while (!observer.await(5, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Fails on an error, or if the observable did not complete before the deadline.
        observer.assertNoErrors().assertComplete();
        // The first emitted value, and get(0) throws if nothing was emitted.
        return observer.values().get(0);
    }

    /** setup() logs in in the background; waits for that login to land, so no second one starts. */
    private static void setUpAndAwaitLogin(ApiConfig apiConfig, String id, String secret) {
        auth.setup(apiConfig, id, secret);
        try {
            // Reads the private credential field; it becomes non-null once the login lands. After
            // a failed login it stays null and the loop runs the full 10 s.
            java.lang.reflect.Field credential = DiceAuthManagerImpl.class.getDeclaredField("credential");
            credential.setAccessible(true);
            long deadline = System.currentTimeMillis() + 10_000;
            while (credential.get(auth) == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                // Yields so background threads doing the request can make progress.
                Thread.yield();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String authToken() {
        AtomicReference<String> token = new AtomicReference<>();
        // The token comes through a callback. When none comes within 10 s, null is returned, as
        // the failed-login test relies on.
        auth.getAuthToken(token::set);
        long deadline = System.currentTimeMillis() + 10_000;
        while (token.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return token.get();
    }

    /** The config in another env: the auth manager drops its cached credential on an env change. */
    private static ApiConfig in(ApiConfig.Env env) {
        return ApiConfig.Companion.create("dce", backend.baseUrl(), env, "key-1", null, "en-US", null);
    }

    private static long count(String requestPrefix) {
        // The backend logs each request as a "METHOD path?query" string, and a prefix match counts
        // the ones wanted.
        return PlaybackEndpoints.requests(backend).stream().filter(r -> r.startsWith(requestPrefix)).count();
    }

    @Test
    public void fetchesDetailsOfBothApiVersionsAndPicksTheStream() {
        setUpAndAwaitLogin(config, "ann@example.com", "pw");

        PlaybackResponse.VodDetail v4 = await(service.fetchVodDetail(7, Collections.emptyMap(), 4));
        assertEquals("Seven", v4.info.title);
        // VOD 7 has no protocol in the catalogue and resolves to the HLS MIME type, while VOD 8's
        // DASH protocol resolves to DASH below.
        assertEquals("application/x-mpegURL", PlaybackServicePolicy.getPreferredPlayback(false, v4.stream).first);
        assertEquals(backend.baseUrl() + "/media/2s.wav", v4.stream.hls[0].url);

        PlaybackResponse.VodDetail v5 = await(service.fetchVodDetail(8, Collections.singletonMap("CM-x", "1"), 5));
        assertEquals(PlaybackServicePolicy.CONTENT_TYPE_DASH, PlaybackServicePolicy.getPreferredPlayback(v5.stream).first);

        PlaybackResponse.LiveDetail live = await(service.fetchLiveDetail(9, null, 4));
        assertEquals(backend.baseUrl() + "/media/2s.wav", live.stream.hls.url);
        // The live callback always asks for the DVR window.
        assertEquals(1, count("GET /api/v4/stream/event/9?dvr=true"));

        HttpResponse.AdjacencyPlaylist adjacent = await(service.fetchPlaylistAdjacentTo("7", "playlist", "p1", null, 5));
        // Playlist p1 is 6, 7, 8, so 6 precedes 7 and 8 follows it.
        assertEquals("6", adjacent.precedingVods[0].id);
        assertEquals("8", adjacent.followingVods[0].id);
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceAndTheCallRepeated() {
        // QA differs from the staging config, so this login does not reuse another test's
        // credential.
        setUpAndAwaitLogin(in(ApiConfig.Env.QA), "ann@example.com", "pw");
        String expired = authToken();
        // The backend now rejects this token, so the heartbeat's first attempt fails and forces a
        // refresh.
        PlaybackEndpoints.revoke(backend, expired);
        long refreshesBefore = count("POST /api/v2/token/refresh");

        HttpResponse.Beacon beacon = await(service.heartbeat(
                new BeaconPayload("VOD", 1L, "7", "u-1", 12, "FIRST", 0, null)));

        assertEquals(60, beacon.heartbeatInterval);
        // Exactly one refresh for the one rejected call.
        assertEquals(refreshesBefore + 1, count("POST /api/v2/token/refresh"));
        String refreshed = authToken();
        assertNotEquals(expired, refreshed);
        List<JsonObject> heartbeats = PlaybackEndpoints.heartbeats(backend);
        JsonObject last = heartbeats.get(heartbeats.size() - 1);
        // The repeated heartbeat reached the backend with the user as subject and the progress of
        // 12 from the payload.
        assertEquals("ann@example.com", last.get("subject").getAsString());
        assertEquals(12, last.get("progress").getAsInt());
    }

    @Test
    public void anotherUserInTheSameEnvLogsInAfresh() {
        setUpAndAwaitLogin(config, "ann@example.com", "pw");
        long checkInsBefore = count("POST /api/v2/login/guest/checkin");
        // Null id and secret mean a guest in the same env, so the change of user alone must cause
        // a new check-in.
        setUpAndAwaitLogin(config, null, null);
        assertEquals(checkInsBefore + 1, count("POST /api/v2/login/guest/checkin"));
    }

    @Test
    public void loginFailureGivesNoTokenAndNoIdMeansGuestCheckIn() {
        // No wait for the login here, because a wrong secret leaves no credential. authToken then
        // polls its full 10 s and returns null.
        auth.setup(in(ApiConfig.Env.DEVELOPMENT), "ann@example.com", "wrong");
        assertNull(authToken());

        long checkInsBefore = count("POST /api/v2/login/guest/checkin");
        // PRODUCTION differs from the DEVELOPMENT env above, so the cached state is dropped and a
        // guest check-in follows.
        setUpAndAwaitLogin(in(ApiConfig.Env.PRODUCTION), null, null);
        assertNotNull(authToken());
        assertEquals(checkInsBefore + 1, count("POST /api/v2/login/guest/checkin"));

        // A refreshed credential keeps its refresh token: the server does not send a new one.
        AtomicReference<String> refreshToken = new AtomicReference<>();
        auth.getRefreshToken(refreshToken::set);
        String before = authToken();
        AtomicReference<String> after = new AtomicReference<>();
        // Refreshes the current token, and the callback receives the new one.
        auth.refreshAuthToken(before, after::set);
        long deadline = System.currentTimeMillis() + 10_000;
        while (after.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotEquals(before, after.get());
        AtomicReference<String> refreshTokenAfter = new AtomicReference<>();
        auth.getRefreshToken(refreshTokenAfter::set);
        assertEquals(refreshToken.get(), refreshTokenAfter.get());
        // Rules out both values being null, which would make the equality above pass trivially.
        assertTrue(refreshToken.get() != null);
    }
}

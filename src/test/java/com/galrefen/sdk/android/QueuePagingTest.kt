/*
 * Starts a local BackendServer on a temporary catalogue, points a QueueServiceImpl at it with a
 * fixed token, and records each PlaylistChanged queue as a list of ids. Each play call hands the
 * service a source in playlist "p1" and pumps the main looper until a new queue is announced, so
 * assertions run only after the service has answered. The server starts on port 0 and its address
 * is read back through baseUrl. The playback service singleton is cleared before setup and after
 * teardown, so each test binds to its own server.
 */
package com.galrefen.sdk.android

import android.os.Looper
import backend.BackendServer
import com.alletec.doris.DorisPlayerOutput
import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.sdk.playback.AuthManager
import com.alletec.doris.sdk.playback.PlaybackServiceImpl
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.WatchContext
import com.alletec.doris.sourceresolver.data.ContentData
import com.alletec.doris.sourceresolver.data.ContentMetadata
import com.galrefen.sdk.android.queue.QueueServiceImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files

/** The queue around the playing item, paged from the platform's adjacent-items call. */
@RunWith(RobolectricTestRunner::class)
class QueuePagingTest {
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var backend: BackendServer
    private lateinit var queueService: QueueServiceImpl
    /**
     * Every announced queue, in order; play compares the list's size before and after a call to
     * know a new one arrived.
     */
    private val playlists = mutableListOf<List<String>>()

    @Before
    fun setUp() {
        // Cleared before the ApiConfig is made, so the HTTP client binds to this test's backend
        // URL and not one left by an earlier test.
        resetPlaybackService()
        // 1..12 in the playlist; 3 is not in the catalogue (unavailable).
        val vods = (1..12).filter { it != 3 }.joinToString(",") { "\"$it\": {\"title\": \"Video $it\", \"media\": \"2s.wav\"}" }
        val playlist = (1..12).joinToString(",") { "\"$it\"" }
        val catalogue = tmp.newFile("catalogue.json").toPath()
        // Every vod points at the same "2s.wav"; the playlist keeps all twelve ids including 3,
        // which has no vod entry.
        Files.writeString(catalogue, "{\"vods\": {$vods}, \"playlists\": {\"p1\": [$playlist]}}")
        backend = BackendServer.start(0, catalogue)
        // The auth manager always answers with this token, also on refresh, and reports no refresh
        // token.
        val token = backend.issueTokens("ann").get("authorisationToken").asString
        val auth = object : AuthManager {
            override fun getAuthToken(callback: AuthManager.AuthTokenCallback) = callback.onResult(token)
            override fun getRefreshToken(callback: AuthManager.RefreshTokenCallback) = callback.onResult(null)
            override fun refreshAuthToken(expiredAuthToken: String, callback: AuthManager.AuthTokenCallback) =
                callback.onResult(token)
        }
        val apiConfig = ApiConfig.create("dce", backend.baseUrl(), ApiConfig.Env.STAGING, "key-1")
        queueService = QueueServiceImpl(auth, apiConfig)
        queueService.setDorisPlayerOutput(object : DorisPlayerOutput {
            override fun onPlayerEvent(event: DorisPlayerEvent) {
                // Events other than PlaylistChanged are ignored.
                if (event is DorisPlayerEvent.PlaylistChanged) playlists += event.queue.items.map { it.id }
            }
        })
    }

    @After
    fun tearDown() {
        queueService.release()
        backend.stop()
        resetPlaybackService()
    }

    /** The HTTP client is a process-wide singleton bound to the first base URL it was given. */
    private fun resetPlaybackService() {
        // Sets the static INSTANCE field to null by reflection.
        PlaybackServiceImpl::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private fun play(id: String) {
        val source = ResolvableSource.Builder().setId(id).setWatchContext(WatchContext(WatchContext.ContextType.PLAYLIST, "p1")).build()
        val metadata = ContentMetadata.Builder().setId(id).setTitle("Video $id").setDuration(60_000).build()
        // The count before the call; the loop below waits until it grows by at least one.
        val announced = playlists.size
        queueService.updateQueue(source, ContentData(metadata))
        val deadline = System.currentTimeMillis() + 10_000
        // Idles the main looper so posted callbacks run and sleeps 5 ms so the server thread can
        // answer; after 10 seconds it gives up and the assert below fails.
        while (playlists.size == announced && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("no queue announced for $id", playlists.size > announced)
    }

    @Test
    fun pagesAroundTheCurrentItemOnlyNearTheEndsOfWhatIsLoaded() {
        play("6")
        // Five before and after were asked for; the unavailable 3 is dropped, so no earlier page.
        assertEquals(listOf("1", "2", "4", "5", "6", "7", "8", "9", "10", "11"), playlists.last())
        assertEquals("6", queueService.currentItem!!.id)
        assertFalse(queueService.queue.hasPrevPage)
        assertTrue(queueService.queue.hasNextPage)
        // Next and previous are the head's neighbours in the loaded list.
        assertEquals("7", queueService.nextResolvableSource!!.id)
        assertEquals("5", queueService.previousResolvableSource!!.id)

        // Not within 3 of the end: the loaded queue is reused, only the head moves.
        val loaded = queueService.queue
        // With 9, 10 and 11 still loaded after it, 8 triggers no fetch and the same queue object
        // stays.
        play("8")
        assertSame(loaded, queueService.queue)
        assertEquals("8", queueService.currentItem!!.id)

        // Within 3 of the end with more to come: the next page is fetched around 10.
        play("10")
        // Around 10: five before (5 to 9) but only 11 and 12 after, so there is no next page and 1
        // to 4 remain as a previous page.
        assertEquals(listOf("5", "6", "7", "8", "9", "10", "11", "12"), playlists.last())
        assertFalse(queueService.queue.hasNextPage)
        assertTrue(queueService.queue.hasPrevPage)
    }
}

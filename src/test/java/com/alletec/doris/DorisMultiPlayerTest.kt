/*
 * Robolectric tests of how DorisMultiPlayer routes a load. A local backend serves a two-second
 * WAV. A fake resolver turns ids into sources, failing for "missing" and marking ids in
 * audioOnlyIds as audio only. A fake queue service records each update. Each test loads through
 * the multi player, waits on the main looper with Await.until, and then checks which player holds
 * the item and which events, resolutions and cast requests were recorded. The cast resolver never
 * answers, so a hand-off stays pending.
 */
package com.alletec.doris

import android.Manifest
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.metadata.MetadataRenderer
import backend.BackendServer
import com.alletec.doris.audio.DorisAudioPlayer
import com.alletec.doris.chromecast.CastPlayer
import com.alletec.doris.chromecast.CastPlayerSettings
import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.entity.Queue
import com.alletec.doris.entity.QueueItem
import com.alletec.doris.entity.SourceBuilder
import com.alletec.doris.service.QueueService
import com.alletec.doris.service.ServiceContainer
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.SourceResolver
import com.alletec.doris.sourceresolver.data.ContentData
import com.alletec.doris.sourceresolver.data.ContentMetadata
import com.google.android.gms.cast.framework.CastState as GmsCastState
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
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files

/** DorisMultiPlayer.load: resolve, then play on the local or the audio player; queue moves; hand-off to cast. */
@RunWith(RobolectricTestRunner::class)
class DorisMultiPlayerTest {
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var backend: BackendServer
    private lateinit var multiPlayer: DorisMultiPlayer
    private lateinit var localPlayer: ExoDoris
    private lateinit var audioPlayer: DorisAudioPlayer
    /**
     * Tests fill this before calling load; the resolver reads it on each resolve.
     */
    private val audioOnlyIds = mutableSetOf<String>()
    /**
     * Filled by the fakes in call order and checked by the assertions.
     */
    private val queueUpdates = mutableListOf<String?>()
    private val events = mutableListOf<DorisPlayerEvent>()
    private val resolved = mutableListOf<String?>()
    private val errors = mutableListOf<Throwable>()
    private val castRequests = mutableListOf<ResolvableSource>()

    private val resolver = object : SourceResolver {
        override fun resolveSource(resolvableSource: ResolvableSource, result: SourceResolver.Result) {
            val id = resolvableSource.id
            // The failure goes through the result rather than being thrown, so load's error path
            // runs.
            if (id == "missing") {
                result.onError(IllegalArgumentException("no item $id"))
                return
            }
            val metadata = ContentMetadata.Builder().setId(id).setIsAudioOnly(id in audioOnlyIds).build()
            // Every id resolves to the same two-second file, which is why the tests wait for a
            // duration of 2000.
            result.onResolved(ContentData(SourceBuilder().setId(id).setUrl("${backend.baseUrl()}/media/2s.wav"), metadata))
        }

        /** Left unanswered: the hand-off to the receiver stays in flight. */
        override fun resolveCastCustomData(resolvableSource: ResolvableSource, result: SourceResolver.CastResult) {
            castRequests.add(resolvableSource)
        }
    }

    private val queueService = object : QueueService {
        override var isAutoPlayEnabled = true
        // Starts at item 7 with 8 after it, which is the item playNext moves to.
        override var queue: Queue<QueueItem> = Queue(listOf(QueueItem("7"), QueueItem("8")), 0)
        override val currentItem: QueueItem? get() = queue.items.getOrNull(queue.headIndex)
        // These stay null and the members below do nothing; the tests watch the queue through
        // updateQueue.
        override val nextResolvableSource: ResolvableSource? = null
        override val previousResolvableSource: ResolvableSource? = null
        override fun clearQueue() {}
        override fun getResolvableSourceForId(id: String): ResolvableSource? = null
        override fun hasNext() = queue.hasNext()
        override fun hasPrev() = queue.hasPrevious()
        override fun release() {}
        override fun setDorisPlayerOutput(playerOutput: DorisPlayerOutput?) {}
        // Records each id it is given and leaves queue unchanged.
        override fun updateQueue(resolvableSource: ResolvableSource, currentContentData: ContentData) {
            queueUpdates.add(resolvableSource.id)
        }
    }

    private val listener = object : SourceResolver.Result {
        override fun onResolved(contentData: ContentData) {
            resolved.add(contentData.metadata.id)
        }

        override fun onError(throwable: Throwable) {
            errors.add(throwable)
        }
    }

    @Before
    fun setUp() {
        val catalogue = tmp.newFile("catalogue.json").toPath()
        // The backend gets an empty catalogue; the tests fetch only /media/2s.wav from it.
        Files.writeString(catalogue, "{}")
        // The resolver builds URLs from baseUrl, so the tests need not know the port it chose.
        backend = BackendServer.start(0, catalogue)
        val context = RuntimeEnvironment.getApplication()
        val container = ServiceContainer.Builder().sourceResolverService(resolver).queueService(queueService).build()
        // The local player gets just a metadata renderer, so it has no audio or video output here.
        val renderers = RenderersFactory { handler, _, _, _, metadata ->
            arrayOf<Renderer>(MetadataRenderer(metadata, handler.looper))
        }
        localPlayer = ExoDorisBuilder(context).setRenderersFactory(renderers).setServiceContainer(container).build()
        audioPlayer = DorisAudioPlayer(context, container, null)
        val castPlayer = CastPlayer(context, false, null, CastPlayerSettings.Builder().build(), container)
        val output = object : DorisPlayerOutput {
            override fun onPlayerEvent(event: DorisPlayerEvent) {
                events.add(event)
            }
        }
        // All three players share one container, so the same fakes serve whichever player takes
        // the item.
        multiPlayer = DorisMultiPlayer(context, false, localPlayer, castPlayer, audioPlayer, container, output)
    }

    @After
    fun tearDown() {
        // The players are released before the backend they stream from stops.
        multiPlayer.release()
        backend.stop()
    }

    /**
     * Null while the local player has no item.
     */
    private fun mediaId(player: ExoDoris) = player.exoPlayer.currentMediaItem?.mediaId

    @Test
    fun loadResolvesAndPlaysLocallyAndPlayNextLoadsTheNextQueueItem() {
        multiPlayer.load(ResolvableSource.Builder().setId("7").build(), true, listener)
        Await.until("playing 7") { localPlayer.exoPlayer.isPlaying }
        assertEquals("7", mediaId(localPlayer))
        assertEquals(listOf("7"), resolved)
        // The load passed the loaded id to updateQueue.
        assertEquals(listOf("7"), queueUpdates)
        assertTrue(events.any { it is DorisPlayerEvent.StateChanged })

        multiPlayer.playNext()
        Await.until("playing 8") { mediaId(localPlayer) == "8" && localPlayer.exoPlayer.isPlaying }
        // playNext sent exactly one PlaylistLoadItem, and it was for item 8.
        assertEquals("8", (events.filterIsInstance<DorisPlayerEvent.PlaylistLoadItem>().single()).item.id)
    }

    @Test
    fun audioOnlyContentGoesToTheAudioPlayerOnlyWithTheForegroundServicePermission() {
        // Both ids are audio only, yet 7 still plays locally because no foreground-service
        // permission has been granted at this point.
        audioOnlyIds += listOf("7", "8")
        multiPlayer.load(ResolvableSource.Builder().setId("7").build(), true, listener)
        Await.until("playing 7") { localPlayer.exoPlayer.isPlaying }
        assertEquals("7", mediaId(localPlayer))

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK
        )
        // Stopped before the next load; the local player keeps 7 as its current item.
        multiPlayer.stop()
        multiPlayer.load(ResolvableSource.Builder().setId("8").build(), true, listener)
        // The audio player's own renderers may not start on the JVM; its timeline shows it has the item.
        Await.until("audio player prepared") { audioPlayer.duration == 2000L }
        assertEquals("8", audioPlayer.metadata?.id)
        // The audio-only item did not replace the local player's item; that player is only
        // stopped.
        assertEquals("7", mediaId(localPlayer))
        assertTrue(localPlayer.isStopped)
    }

    @Test
    fun aFailedResolveReachesTheListenerAndLoadsNothing() {
        multiPlayer.load(ResolvableSource.Builder().setId("missing").build(), true, listener)
        Await.until("error") { errors.isNotEmpty() }
        assertEquals("no item missing", errors.single().message)
        // A failed resolve leaves the local player with no item and the queue untouched.
        assertNull(mediaId(localPlayer))
        assertTrue(queueUpdates.isEmpty())
    }

    @Test
    fun castHandOffStopsLocallyAsksForTheReceiversDataAtThePositionAndComesBackOnDisconnect() {
        multiPlayer.load(ResolvableSource.Builder().setId("7").build(), true, listener)
        Await.until("playing 7") { localPlayer.exoPlayer.isPlaying }
        // Seek to 1.2 s; the range 1200 to 1999 checked below leaves room for playback between the
        // seek and the cast request.
        localPlayer.seekTo(1_200)
        Await.until("seeked") { localPlayer.currentPosition >= 1_200 }

        // CONNECTING on its own already stops local playback and sends CastConnecting.
        multiPlayer.onCastStateChanged(GmsCastState.CONNECTING)
        assertTrue(events.last() is DorisPlayerEvent.CastConnecting)
        assertTrue(localPlayer.isStopped)

        multiPlayer.onCastStateChanged(GmsCastState.CONNECTED)
        assertTrue(events.any { it is DorisPlayerEvent.CastConnected })
        Await.until("receiver data asked for") { castRequests.isNotEmpty() }
        assertEquals("7", castRequests.single().id)
        // The request carries the local position reached after the seek.
        assertTrue(castRequests.single().startFrom in 1_200L..1_999L)

        // The receiver never got the item: the load is still in flight, so it comes back to the device.
        multiPlayer.onCastStateChanged(GmsCastState.NOT_CONNECTED)
        assertTrue(events.any { it is DorisPlayerEvent.CastDisconnected })
        Await.until("playing 7 locally again") { !localPlayer.isStopped && mediaId(localPlayer) == "7" }
        // Coming back to the device does not ask for the receiver's data again.
        assertEquals(1, castRequests.size)
    }

    @Test
    fun castHandOffOfAudioOnlyLiveContentStartsAtTheAudioPlayersPosition() {
        audioOnlyIds += "7"
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK
        )
        // Live, audio only and with the permissions granted, so the audio player takes it while
        // the video player stays idle.
        multiPlayer.load(ResolvableSource.Builder().setId("7").setIsLive(true).build(), true, listener)
        Await.until("audio player prepared") { audioPlayer.duration == 2000L }
        audioPlayer.seekTo(1_200)
        Await.until("seeked") { audioPlayer.currentPosition >= 1_200 }

        multiPlayer.onCastStateChanged(GmsCastState.CONNECTING)
        multiPlayer.onCastStateChanged(GmsCastState.CONNECTED)
        Await.until("receiver data asked for") { castRequests.isNotEmpty() }
        // The window start plus the audio player's position, not the idle video player's.
        assertTrue(castRequests.single().startFrom - audioPlayer.windowStartTime in 1_200L..1_999L)
    }
}

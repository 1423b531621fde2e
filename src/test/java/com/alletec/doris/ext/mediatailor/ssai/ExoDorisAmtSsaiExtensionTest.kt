package com.alletec.doris.ext.mediatailor.ssai

import android.net.Uri
import android.os.Looper
import android.widget.FrameLayout
import androidx.media3.common.AdViewProvider
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.metadata.MetadataRenderer
import backend.BackendServer
import com.alletec.doris.DorisPlayerOutput
import com.alletec.doris.ExoDoris
import com.alletec.doris.ExoDorisBuilder
import com.alletec.doris.entity.AmtSsaiProperties
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.Queue
import com.alletec.doris.entity.QueueItem
import com.alletec.doris.entity.SourceBuilder
import com.alletec.doris.extension.ExoDorisExtension
import com.alletec.doris.service.QueueService
import com.alletec.doris.service.ServiceContainer
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.SourceResolver
import com.alletec.doris.sourceresolver.data.ContentData
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.time.Duration

/**
 * The MediaTailor extension, made as the UI's extension provider makes it, on a session from the
 * ad endpoints: the pre-roll's break start and end reach the player's output.
 */
@RunWith(RobolectricTestRunner::class)
class ExoDorisAmtSsaiExtensionTest {
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var backend: BackendServer
    private lateinit var player: ExoDoris
    private val adEvents = mutableListOf<DorisAdEvent>()

    @Before
    fun setUp() {
        val catalogue = tmp.newFile("catalogue.json").toPath()
        Files.writeString(
            catalogue,
            """{"ads": {"vod": {"contentUrl": "/media/3s.wav", "breaks": [
              {"id": "preroll", "startMs": 0, "ads": [{"id": "a1", "durationMs": 1500}]}
            ]}}}""",
        )
        backend = BackendServer.start(0, catalogue)
        val context = RuntimeEnvironment.getApplication()
        val adViewGroup = FrameLayout(context)
        player = ExoDorisBuilder(context)
            .setRenderersFactory(RenderersFactory { handler, _, _, _, metadata -> arrayOf<Renderer>(MetadataRenderer(metadata, handler.looper)) })
            .setServiceContainer(container())
            .setPlayerExtensionProvider(ExoDorisExtension.Provider { dorisPlayer, serviceContainer, _ ->
                ExoDorisAmtSsaiExtension(dorisPlayer, serviceContainer, AdViewProvider { adViewGroup })
            })
            .build()
        player.setOutput(object : DorisPlayerOutput {
            override fun onAdEvent(event: DorisAdEvent) {
                adEvents.add(event)
            }
        })
    }

    @After
    fun tearDown() {
        player.release()
        backend.stop()
    }

    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    @Test
    fun preRollBreakStartAndEndReachTheOutput() {
        player.load(
            SourceBuilder()
                .setUrl("${backend.baseUrl()}/ads/vod/session")
                .setAmtSsaiProperties(AmtSsaiProperties(Uri.parse("${backend.baseUrl()}/ads/vod/tracking"), null))
                .setShouldPlayWhenReady(false)
                .build(),
        )
        assertTrue(player.extension is ExoDorisAmtSsaiExtension)

        idleUntil { adEvents.any { it is DorisAdEvent.AdBreakStarted } }
        assertTrue("break start: $adEvents", adEvents.any { it is DorisAdEvent.AdBreakStarted })
        assertTrue(player.isPlayingAd())

        player.exoPlayer.seekTo(2_500)
        idleUntil { adEvents.any { it is DorisAdEvent.AdBreakEnded } }
        val kinds = adEvents.map { it::class.java.simpleName }
        assertTrue("break end: $kinds", adEvents.any { it is DorisAdEvent.AdBreakEnded })
        assertTrue(kinds.indexOf("AdBreakStarted") < kinds.indexOf("AdBreakEnded"))
        assertEquals(false, player.isPlayingAd())
    }

    private fun container() = ServiceContainer.Builder().sourceResolverService(object : SourceResolver {
        override fun resolveSource(resolvableSource: ResolvableSource, result: SourceResolver.Result) {}
        override fun resolveCastCustomData(resolvableSource: ResolvableSource, result: SourceResolver.CastResult) {}
    }).queueService(object : QueueService {
        override var isAutoPlayEnabled = false
        override var queue: Queue<QueueItem> = Queue(emptyList(), 0)
        override val currentItem: QueueItem? = null
        override val nextResolvableSource: ResolvableSource? = null
        override val previousResolvableSource: ResolvableSource? = null
        override fun clearQueue() {}
        override fun getResolvableSourceForId(id: String): ResolvableSource? = null
        override fun hasNext() = false
        override fun hasPrev() = false
        override fun release() {}
        override fun setDorisPlayerOutput(playerOutput: DorisPlayerOutput?) {}
        override fun updateQueue(resolvableSource: ResolvableSource, currentContentData: ContentData) {}
    }).build()
}

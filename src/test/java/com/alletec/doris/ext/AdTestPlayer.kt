/*
 * Builds a player for ad tests: an ExoDoris whose renderers factory returns only a
 * MetadataRenderer, loaded with the given URL without playing. On that player sits an anonymous
 * AdvertExtension whose adapter comes from the caller's lambda and whose lifecycle hooks do
 * nothing. testServiceContainer supplies the ServiceContainer that both this class and
 * ProvidedAdPlayer use: a source resolver that never answers and an empty queue.
 */
package com.alletec.doris.ext

import android.widget.FrameLayout
import androidx.media3.common.AdViewProvider
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.metadata.MetadataRenderer
import com.alletec.doris.DorisPlayerOutput
import com.alletec.doris.ExoDoris
import com.alletec.doris.ExoDorisBuilder
import com.alletec.doris.entity.AdType
import com.alletec.doris.entity.Queue
import com.alletec.doris.entity.QueueItem
import com.alletec.doris.entity.SourceBuilder
import com.alletec.doris.extension.AdvertExtension
import com.alletec.doris.extension.ad.BaseAdapter
import com.alletec.doris.service.QueueService
import com.alletec.doris.service.ServiceContainer
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.SourceResolver
import com.alletec.doris.sourceresolver.data.ContentData
import org.robolectric.RuntimeEnvironment

/**
 * An ExoDoris (as ExoDorisBuilder makes it) playing url, and an ad extension on it carrying the
 * session adapter under test: the SSAI extensions themselves are not built yet.
 */
class AdTestPlayer(url: String, adType: AdType, createAdapter: (AdvertExtension) -> BaseAdapter) {
    /**
     * Only a metadata renderer is built, so no audio or video renderer is involved.
     * setShouldPlayWhenReady(false) keeps the load from starting playback.
     */
    val player: ExoDoris = ExoDorisBuilder(RuntimeEnvironment.getApplication())
        .setRenderersFactory(RenderersFactory { handler, _, _, _, metadata -> arrayOf<Renderer>(MetadataRenderer(metadata, handler.looper)) })
        .build()
        .also { it.load(SourceBuilder().setUrl(url).setShouldPlayWhenReady(false).build()) }

    val extension: AdvertExtension = object : AdvertExtension(
        player, testServiceContainer(), adType, AdViewProvider { FrameLayout(player.context) },
    ) {
        // Inside the object, this is the extension, which is passed to the lambda so the adapter
        // under test is built against it.
        override fun createAdapter(): BaseAdapter = createAdapter(this)
        override fun handleFirstTimeline() {}
        override fun handleStop() {}
        override fun handleRelease() {}
        override fun handleAdSkip() {}
    }
}

/** A service container with a source resolver and queue that do nothing. */
fun testServiceContainer() = ServiceContainer.Builder().sourceResolverService(object : SourceResolver {
    // Both resolver callbacks are empty, so no result is ever delivered.
    override fun resolveSource(resolvableSource: ResolvableSource, result: SourceResolver.Result) {}
    override fun resolveCastCustomData(resolvableSource: ResolvableSource, result: SourceResolver.CastResult) {}
}).queueService(object : QueueService {
    override var isAutoPlayEnabled = false
    // An empty queue at index 0, with no current, next or previous item.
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

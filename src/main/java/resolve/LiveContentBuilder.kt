package resolve

import com.alletec.doris.sdk.playback.PlaybackResponse
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.data.ContentData
import com.galrefen.sdk.android.source.SourceResolverImpl

import io.reactivex.rxjava3.functions.Function

/**
 * Rx [Function] that combines a [PlaybackResponse.LiveDetail] with an auth token
 * to produce the [ContentData] via
 * [com.galrefen.sdk.android.source.ContentDataBuilder.buildLive].
 *
 * @param source The [ResolvableSource] being resolved.
 * @param token The authentication token; it must not be `null` when [apply] runs.
 * @property resolver The parent [SourceResolverImpl] providing the
 *   [com.galrefen.sdk.android.source.ContentDataBuilder].
 */
internal class LiveContentBuilder(
    private val resolver: SourceResolverImpl,
    private val source: ResolvableSource,
    private val token: String?,
) : Function<PlaybackResponse.LiveDetail, ContentData> {

    /**
     * Builds the [ContentData] from a live-detail response.
     *
     * @param it The [PlaybackResponse.LiveDetail] emitted by [LiveDetailFetcher].
     * @return The assembled [ContentData].
     */
    override fun apply(it: PlaybackResponse.LiveDetail): ContentData =
        resolver.contentDataBuilder.buildLive(source, token!!, it)
}

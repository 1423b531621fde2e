package resolve

import com.alletec.doris.annotation.VttAnnotation
import com.alletec.doris.sdk.playback.PlaybackResponse
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.data.ContentData
import com.galrefen.sdk.android.source.SourceResolverImpl

import io.reactivex.rxjava3.functions.Function

/**
 * Rx [Function] that combines the paired `(VodDetail, annotations)` with the
 * auth token to produce the [ContentData] via
 * [com.galrefen.sdk.android.source.ContentDataBuilder.buildVod].
 *
 * @param source The [ResolvableSource] that was passed to [VodResolver] for this
 *   resolution pass.
 * @param token The authentication token; it must not be `null` when [apply] runs.
 * @property resolver The parent [SourceResolverImpl] providing the
 *   [com.galrefen.sdk.android.source.ContentDataBuilder].
 */
internal class VodContentBuilder(
    private val resolver: SourceResolverImpl,
    private val source: ResolvableSource,
    private val token: String?,
) : Function<Pair<PlaybackResponse.VodDetail, List<*>?>, ContentData> {

    /**
     * Builds the [ContentData] from a VOD detail and optional annotations.
     *
     * @param it The pair emitted by [VttAnnotationLoader]: `(VodDetail, annotations?)`.
     * @return The assembled [ContentData].
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(it: Pair<PlaybackResponse.VodDetail, List<*>?>): ContentData =
        resolver.contentDataBuilder.buildVod(source, token!!, it.first, it.second as List<VttAnnotation>?)

}

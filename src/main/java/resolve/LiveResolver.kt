package resolve

import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.data.ContentData
import com.galrefen.sdk.android.source.SourceResolverImpl

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * Rx [Function] that chains the live-stream resolution:
 * PAL nonce → live detail fetch → content build.
 *
 *  1. **PAL nonce resolution** – the resolver's PAL nonce resolver is called with the
 *     source and auth token.
 *  2. **Live detail fetch** – [LiveDetailFetcher].
 *  3. **Live content build** – [LiveContentBuilder].
 *
 * @param source The [ResolvableSource] that identifies this live stream.
 * @param contentId The content identifier used to call the playback API for live detail.
 * @property resolver The parent [SourceResolverImpl] providing all resolution dependencies.
 */
internal class LiveResolver(
    private val resolver: SourceResolverImpl,
    private val source: ResolvableSource,
    private val contentId: Int,
) : Function<String, Observable<ContentData>> {

    /**
     * Chains the live-stream resolution for a single auth token emission.
     *
     * @param authToken The authentication token.
     * @return An [Observable] that emits the assembled [ContentData]
     *   or an error if any step fails.
     */
    override fun apply(authToken: String): Observable<ContentData> =
        resolver.palSdkNonceResolver.resolve(source, authToken)
            .flatMap(LiveDetailFetcher(resolver, contentId))
            .map(LiveContentBuilder(resolver, source, authToken))
}

package resolve

import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.data.ContentData
import com.galrefen.sdk.android.source.SourceResolverImpl

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * Rx [Function] that chains the VOD content resolution:
 * PAL nonce → VOD detail fetch → VTT annotation load → content build.
 *
 *  1. **PAL nonce resolution** – the resolver's PAL nonce resolver is called with the
 *     source and auth token.
 *  2. **VOD detail fetch** – [VodDetailFetcher].
 *  3. **VTT annotation load** – [VttAnnotationLoader].
 *  4. **VOD content build** – [VodContentBuilder].
 *
 * @param source The [ResolvableSource] that identifies this VOD content.
 * @param contentId The content identifier used to call the playback API for detail.
 * @property resolver The parent [SourceResolverImpl] providing all resolution dependencies.
 */
internal class VodResolver(
    private val resolver: SourceResolverImpl,
    private val source: ResolvableSource,
    private val contentId: Int,
) : Function<String, Observable<ContentData>> {

    /**
     * Chains the VOD resolution for a single auth token emission.
     *
     * @param authToken The authentication token.
     * @return An [Observable] that emits the assembled [ContentData] or an error
     *   if any step fails.
     */
    override fun apply(authToken: String): Observable<ContentData> {
        // The order is required: the nonce feeds the detail request headers, and annotations come
        // from the detail's stream. flatMap lets each nonce emission start its own fetch;
        // flatMapSingle yields exactly one pair per detail. authToken is non-null here, so the
        // token!! in VodContentBuilder holds on this path.
        return resolver.palSdkNonceResolver.resolve(source, authToken)
            .flatMap(VodDetailFetcher(resolver, contentId))
            .flatMapSingle(VttAnnotationLoader(resolver))
            .map(VodContentBuilder(resolver, source, authToken))
    }

}

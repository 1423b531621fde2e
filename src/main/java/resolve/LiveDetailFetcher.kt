package resolve

import com.alletec.doris.sdk.playback.PlaybackResponse
import com.galrefen.sdk.android.source.SourceResolverImpl

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * Rx [Function] that **fetches live playback detail** from the playback service once the
 * PAL nonce is known.
 *
 * The request headers are created from the nonce, and the live API version is taken
 * from the resolver's settings.
 *
 * @param contentId The live content identifier to fetch detail for.
 * @property resolver The parent [SourceResolverImpl] providing the playback service and
 *   header factory dependencies.
 */
internal class LiveDetailFetcher(
    private val resolver: SourceResolverImpl,
    private val contentId: Int,
) : Function<String, Observable<PlaybackResponse.LiveDetail>> {

    /**
     * Fetches the [PlaybackResponse.LiveDetail] using the provided PAL nonce.
     *
     * @param palNonce The PAL nonce used to create the request headers.
     * @return An [Observable] that emits the [PlaybackResponse.LiveDetail] on success.
     */
    override fun apply(palNonce: String): Observable<PlaybackResponse.LiveDetail> {
        // Headers are rebuilt on every apply, so each nonce emission gets its own header set tied
        // to that nonce.
        val requestHeaders = resolver.playbackHeaderFactory.create(palNonce)

        // contentId is passed through as given; the live API version is read from
        // settings on each call, not fixed at construction.
        return resolver.playbackService.fetchLiveDetail(
            contentId,
            requestHeaders,
            resolver.settings.liveApiVersion
        )
    }

}

package resolve

import com.alletec.doris.annotation.VttAnnotationSource
import com.alletec.doris.sdk.playback.PlaybackResponse
import com.galrefen.sdk.android.source.SourceResolverImpl

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/**
 * Rx [Function] that **loads VTT annotations** for a VOD detail response
 * and pairs them with the [PlaybackResponse.VodDetail] via [VodAnnotationPairer].
 *
 * Each [PlaybackResponse.VodDetail] emitted by [VodDetailFetcher] is transformed into a
 * [Single] of the detail and its annotations, with `null` annotations when the stream
 * has no valid annotation source.
 *
 * @property resolver The parent [SourceResolverImpl] providing the VTT annotation parser.
 */
internal class VttAnnotationLoader(
    private val resolver: SourceResolverImpl,
) : Function<PlaybackResponse.VodDetail, Single<Pair<PlaybackResponse.VodDetail, List<*>?>>> {

    /**
     * Loads annotations for [vodDetail] and returns a [Single] that emits the [Pair].
     *
     * When the detail does not carry a valid annotation source, the returned [Single] immediately
     * emits the [vodDetail] paired with `null`.
     *
     * @param vodDetail The [PlaybackResponse.VodDetail] from [VodDetailFetcher].
     * @return A [Single] emitting a [Pair] of [vodDetail] and its annotation list (or `null`).
     */
    override fun apply(
        vodDetail: PlaybackResponse.VodDetail
    ): Single<Pair<PlaybackResponse.VodDetail, List<*>?>> {
        // Stream and annotations are optional, so titles and thumbnails may each be null; whether
        // that combination is usable is decided by isValid.
        val annotationSource = VttAnnotationSource(
            vodDetail.stream?.annotations?.titles,
            vodDetail.stream?.annotations?.thumbnails
        )

        // Short-circuits so the parser never runs for an invalid source; every downstream step
        // must accept a null annotation list.
        return if (!annotationSource.isValid()) {
            // No valid annotation source — emit the detail paired with null immediately.
            Single.just(vodDetail to null)
        } else {
            // A parse error is not turned into a null list here; it propagates through the Single
            // and terminates the whole resolution with onError.
            resolver.vttAnnotationParser
                .parse(annotationSource)
                .map(VodAnnotationPairer(vodDetail))
        }
    }

}

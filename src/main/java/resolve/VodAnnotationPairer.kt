package resolve

import com.alletec.doris.sdk.playback.PlaybackResponse

import io.reactivex.rxjava3.functions.Function

import kotlin.Pair

/**
 * Rx [Function] that pairs a [PlaybackResponse.VodDetail] with its parsed
 * VTT annotations.
 *
 * It is constructed inside [VttAnnotationLoader.apply] with the [detail] whose
 * annotations are being parsed.
 *
 * @param detail The [PlaybackResponse.VodDetail] produced by [VodDetailFetcher].
 */
internal class VodAnnotationPairer(
    private val detail: PlaybackResponse.VodDetail,
) : Function<List<*>, Pair<PlaybackResponse.VodDetail, List<*>?>> {

    /**
     * Pairs [detail] with the parsed [annotations].
     *
     * @param annotations The annotations parsed by the VTT annotation parser.
     * @return A [Pair] of the original [PlaybackResponse.VodDetail] and the annotation list.
     */
    override fun apply(annotations: List<*>) = detail to annotations

}

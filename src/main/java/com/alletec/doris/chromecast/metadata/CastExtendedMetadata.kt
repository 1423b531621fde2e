package com.alletec.doris.chromecast.metadata

import com.alletec.doris.annotation.VttAnnotationSource
import com.alletec.doris.sourceresolver.data.ContentSkipMarker

/** The receiver's "extendedMetadata" custom data (filled by Gson). */
internal data class CastExtendedMetadata(
    val vttAnnotationSource: VttAnnotationSource?,
    val thumbnailsBifUrl: String?,
    val castSkipMarkers: List<CastSkipMarker>?
)

/** A skip marker as the receiver sends it: times in ms and the marker type's name. */
internal data class CastSkipMarker(val startTimeMs: Long?, val endTimeMs: Long?, val type: String?, val title: String?) {
    companion object {
        /** Markers with both times and a known type; null for none. */
        @JvmStatic
        fun toContentSkipMarkers(markers: List<CastSkipMarker>?): List<ContentSkipMarker>? =
            markers?.mapNotNull { marker ->
                val start = marker.startTimeMs ?: return@mapNotNull null
                val end = marker.endTimeMs ?: return@mapNotNull null
                val type = ContentSkipMarker.Type.from(marker.type)
                    ?: return@mapNotNull null
                ContentSkipMarker(start, end, type, marker.title)
            }
    }
}

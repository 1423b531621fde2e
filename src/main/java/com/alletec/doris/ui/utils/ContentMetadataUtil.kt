/*
 * Rebuilds ContentMetadata from a MetadataViewModel. Annotations, the watermark and skip markers
 * are mapped to their content forms, and enum names become lowercase strings. Fields the view
 * model does not hold (scheduledAt, durationMs, maxHeight) are set to 0.
 */
package com.alletec.doris.ui.utils

import com.alletec.doris.sourceresolver.data.ContentAnnotation
import com.alletec.doris.sourceresolver.data.ContentMetadata
import com.alletec.doris.sourceresolver.data.ContentSkipMarker
import com.alletec.doris.sourceresolver.data.ContentWatermark
import com.alletec.doris.ui.entity.marker.SkipMarker
import com.alletec.doris.ui.view.viewmodels.mutable.MetadataViewModel
import java.util.Locale

/** Turns what the UI shows of a content back into the player's ContentMetadata. */
object ContentMetadataUtil {

    @JvmStatic
    fun createContentMetadata(metadata: MetadataViewModel): ContentMetadata = ContentMetadata(
        id = metadata.id,
        title = metadata.title,
        episodeTitle = metadata.secondaryTitle,
        description = metadata.description,
        bifsUrl = metadata.bifsUrl,
        thumbnailUrl = metadata.thumbnailUrl,
        isLive = metadata.isLive,
        isAudioOnly = metadata.isAudioOnly,
        scheduledAt = 0L,
        durationMs = 0L,
        annotations = metadata.annotations?.map { ContentAnnotation(it.name, it.thumbnailUrl, it.position) },
        watermark = metadata.watermarkImage?.let {
            // Enum names go back to lowercase strings, so TOP_RIGHT becomes "top_right", the form
            // WatermarkImage's string constructor parses by uppercasing. A null position stays
            // null.
            ContentWatermark(
                it.url,
                it.dimension.name.lowercase(Locale.ROOT),
                it.position?.name?.lowercase(Locale.ROOT),
                it.sizeRatio,
            )
        },
        skipMarkers = metadata.skipMarkers?.map {
            ContentSkipMarker(it.startTimeMs, it.endTimeMs, it.type.toContentType(), it.title, it.titleLocalizations)
        },
        startDate = metadata.startDate,
        endDate = metadata.endDate,
        channelLogoUrl = metadata.channelLogoUrl,
        maxHeight = 0,
    )

    /**
     * The when is exhaustive over SkipMarker.Type, so a new type will not compile until it is
     * mapped here.
     */
    private fun SkipMarker.Type.toContentType() = when (this) {
        SkipMarker.Type.INTRO -> ContentSkipMarker.Type.SKIP_INTRO
        SkipMarker.Type.CREDITS -> ContentSkipMarker.Type.SKIP_CREDITS
        SkipMarker.Type.RECAP -> ContentSkipMarker.Type.SKIP_RECAP
        SkipMarker.Type.CUSTOM -> ContentSkipMarker.Type.SKIP_CUSTOM
    }
}

package com.alletec.doris.sourceresolver.data

import java.io.Serializable

/**
 * An image drawn over the video: its dimension ("width" or "height") takes percentage of the
 * player's, at position (e.g. "top_right").
 */
data class ContentWatermark(
    val imageUrl: String?,
    val dimension: String?,
    val position: String?,
    val percentage: Float
) : Serializable

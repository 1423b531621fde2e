package com.alletec.doris.ui.entity.watermark

import java.util.Locale

/**
 * An image drawn over the video. [dimension] says whether [sizeRatio] applies to the player's
 * width or height; [position] is a corner (top-right when unknown). Position and dimension may be
 * given as the platform's strings ("top_left", "height", ...).
 */
data class WatermarkImage(
    val url: String?,
    val position: Position?,
    val dimension: Dimension,
    val sizeRatio: Float,
) {
    constructor(url: String?, position: String?, dimension: String?, sizeRatio: Float) : this(
        url,
        Position.entries.firstOrNull { it.name == position?.uppercase(Locale.ROOT) },
        if (dimension.equals("height", ignoreCase = true)) Dimension.HEIGHT else Dimension.WIDTH,
        sizeRatio,
    )

    enum class Position { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

    enum class Dimension { WIDTH, HEIGHT }

    companion object {
        /** A watermark with a URL and a size ratio in (0, 1]. */
        @JvmStatic
        fun isValid(watermark: WatermarkImage?): Boolean =
            watermark != null && !watermark.url.isNullOrBlank() && watermark.sizeRatio > 0f && watermark.sizeRatio <= 1f
    }
}

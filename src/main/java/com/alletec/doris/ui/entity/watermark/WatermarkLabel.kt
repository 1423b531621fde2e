/*
 * Pairs optional watermark text with one of five screen positions. Its toString prints both
 * values.
 */
package com.alletec.doris.ui.entity.watermark

class WatermarkLabel(
    val text: String?,
    val position: Position,
) {
    override fun toString(): String {
        return "WatermarkLabel(text=$text, position=$position)"
    }

    enum class Position {
        TOP_LEFT,
        TOP_RIGHT,
        CENTER,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
    }
}

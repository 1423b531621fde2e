/*
 * Sizes a watermark image from its parent's current dimensions and reloads it when this view's own
 * bounds change, instead of reacting to configuration changes.
 */
package com.alletec.doris.ui.view.components.shared.watermark

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import com.alletec.doris.ui.entity.watermark.WatermarkImage
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx

@SuppressLint("ViewConstructor")
internal class CompactWatermarkImageView(
    parent: ViewGroup,
    contentView: ViewGroup,
    viewModel: DorisViewModel,
) : WatermarkImageView(parent, contentView, viewModel) {

    override fun getTargetSize(): Int {
        // Returns -1 when there is no watermark or it fails WatermarkImage.isValid, so no size is
        // derived from it.
        val watermark = this.watermark ?: return -1
        if (!WatermarkImage.isValid(watermark)) return -1

        val width = parent.width
        val height = parent.height

        // Any dimension other than WIDTH scales by height. For example, a 1920-pixel-wide parent
        // with WIDTH and sizeRatio 0.1 gives 192.0, which is truncated to 192.
        return when (watermark.dimension) {
            WatermarkImage.Dimension.WIDTH -> width.toFloat() * watermark.sizeRatio
            else -> height.toFloat() * watermark.sizeRatio
        }.toInt()
    }

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        super.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)

        val oldWidth = oldRight - oldLeft
        val oldHeight = oldBottom - oldTop

        val newWidth = right - left
        val newHeight = bottom - top

        // Reloads only on a real size change, so a layout pass that just moves the view leaves the
        // watermark alone.
        if (newWidth != oldWidth || newHeight != oldHeight) {
            loadWatermark()
        }
    }

    /**
     * Does nothing and skips the superclass handling; reloading is driven by the size check in
     * onLayoutChange instead.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        // no-op
    }

    override fun getMarginPx() = dpToPx(4f)
}

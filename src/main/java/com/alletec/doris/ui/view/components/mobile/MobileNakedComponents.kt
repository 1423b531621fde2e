/*
 * Adds a compact watermark image and a compact watermark label directly to rootView, and stores
 * each in the component field inherited from MobilePlayerViewComponents. Both are inserted at
 * child index 1 with WRAP_CONTENT CoordinatorLayout params.
 */
package com.alletec.doris.ui.view.components.mobile

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams
import androidx.media3.ui.AspectRatioFrameLayout
import com.alletec.doris.ui.view.components.shared.watermark.CompactWatermarkImageView
import com.alletec.doris.ui.view.components.shared.watermark.CompactWatermarkLabelView
import com.alletec.doris.ui.view.components.shared.watermark.WatermarkImageComponent
import com.alletec.doris.ui.view.components.shared.watermark.WatermarkLabelComponent
import com.alletec.doris.ui.view.overlay.base.BaseOverlay
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

internal class MobileNakedComponents(
    rootView: CoordinatorLayout,
    parentView: ConstraintLayout,
    contentView: AspectRatioFrameLayout,
    adOverlayFrameLayout: ViewGroup?,
    baseOverlay: BaseOverlay?,
    viewModel: DorisViewModel,
) : MobilePlayerViewComponents(rootView, parentView, contentView, viewModel, adOverlayFrameLayout, baseOverlay) {

    /**
     * The label is inserted at index 1 after the image. That pushes the image to index 2, so the
     * label ends up below the image in drawing order.
     */
    init {
        addWatermarkImage()
        addWatermarkLabel()
    }

    private fun addWatermarkImage() {
        // Unlike the label, the image view also receives contentView.
        val watermarkImageView = CompactWatermarkImageView(rootView, contentView, viewModel)

        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
        )

        watermarkImage = WatermarkImageComponent(watermarkImageView)
        // Index 1 places the watermark just above rootView's first child. This requires rootView
        // to already have at least one child, otherwise addView throws IndexOutOfBoundsException.
        rootView.addView(watermarkImageView, 1, params)
    }

    private fun addWatermarkLabel() {
        val watermarkLabelView = CompactWatermarkLabelView(rootView, viewModel)

        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
        )

        watermarkLabel = WatermarkLabelComponent(watermarkLabelView)
        rootView.addView(watermarkLabelView, 1, params)
    }
}

/*
 * Adds a watermark image to the TV components used for the naked display type. At construction it
 * creates the image view, wraps it in a WatermarkImageComponent stored in watermarkImage, and
 * inserts the view into the root layout.
 */
package com.alletec.doris.ui.view.components.tv

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.media3.ui.AspectRatioFrameLayout
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.watermark.WatermarkImageComponent
import com.alletec.doris.ui.view.components.shared.watermark.WatermarkImageView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

@SuppressLint("ViewConstructor")
internal class TvNakedComponents(
    rootView: CoordinatorLayout,
    parentView: ConstraintLayout,
    contentView: AspectRatioFrameLayout,
    viewModel: DorisViewModel,
    adOverlayFrameLayout: ViewGroup?,
) : TvPlayerViewComponents(rootView, parentView, contentView, viewModel, adOverlayFrameLayout) {

    init {
        addWatermark()
    }

    private fun addWatermark() {
        val view = WatermarkImageView(rootView, contentView, viewModel).apply {
            id = R.id.component_watermark_image
        }
        watermarkImage = WatermarkImageComponent(view)
        val params = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Index 1 draws the watermark after the root's first child and before any later ones. The
        // root must already hold at least one child, or addView throws.
        rootView.addView(view, 1, params)
    }
}

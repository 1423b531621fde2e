/*
 * Builds the VR player component set with a watermark overlay added on creation. A watermark view
 * is built over the content view and wrapped in a component stored in the inherited watermarkImage
 * field. The view is then inserted into the root layout.
 */
package com.alletec.doris.ui.view.components.vr

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.media3.ui.AspectRatioFrameLayout
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.watermark.WatermarkImageComponent
import com.alletec.doris.ui.view.components.shared.watermark.WatermarkImageView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

internal class VrNakedComponents(
    rootView: CoordinatorLayout,
    parentView: ConstraintLayout,
    contentView: AspectRatioFrameLayout,
    viewModel: DorisViewModel,
    adOverlayFrameLayout: ViewGroup?
) : VrPlayerViewComponents(rootView, parentView, contentView, viewModel, adOverlayFrameLayout) {

    init {
        addWatermark()
    }

    private fun addWatermark() {
        val watermarkView =
            WatermarkImageView(
                rootView,
                contentView,
                viewModel
            )
        watermarkView.id = R.id.component_watermark_image
        watermarkImage =
            WatermarkImageComponent(
                watermarkView
            )
        val lp =
            CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        // Index 1 places the watermark just above the root's first child in drawing order; the
        // root must already hold at least one child, or addView throws IndexOutOfBoundsException.
        rootView.addView(watermarkView, 1, lp)
    }
}

/*
 * Shows the watermark label from the metadata view model and places it in a corner or the center
 * of a CoordinatorLayout parent. The label is read once during init and again each time the
 * metadata view model reports a change. Every read goes through updateLabel.
 */
package com.alletec.doris.ui.view.components.shared.watermark

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.alletec.doris.ui.R
import com.alletec.doris.ui.entity.watermark.WatermarkLabel
import com.alletec.doris.ui.entity.watermark.WatermarkLabel.Position.BOTTOM_LEFT
import com.alletec.doris.ui.entity.watermark.WatermarkLabel.Position.BOTTOM_RIGHT
import com.alletec.doris.ui.entity.watermark.WatermarkLabel.Position.CENTER
import com.alletec.doris.ui.entity.watermark.WatermarkLabel.Position.TOP_LEFT
import com.alletec.doris.ui.entity.watermark.WatermarkLabel.Position.TOP_RIGHT
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

@SuppressLint("ViewConstructor")
internal open class WatermarkLabelView(
    parent: ViewGroup,
    viewModel: DorisViewModel,
) : BaseView(parent, viewModel) {

    /**
     * Nullable and protected so subclasses can supply their own TextView; updateLabel skips the
     * text and visibility while it is null.
     */
    protected var textView: TextView? = null

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_watermark_label, this)

        textView = findViewById(R.id.watermark_label)

        updateLabel(viewModel.metadataViewModel.watermarkLabel)
    }

    override fun onMetadataViewModelChanged() {
        updateLabel(viewModel.metadataViewModel.watermarkLabel)
    }

    protected fun updateLabel(watermark: WatermarkLabel?) {
        // A null watermark hides the text and returns below before the layout params are touched,
        // so the last gravity stays in place.
        textView?.visibility = VISIBLE.takeIf { watermark != null } ?: GONE
        textView?.text = watermark?.text
        watermark ?: return
        // New CoordinatorLayout params replace the old ones on each call so the chosen gravity
        // positions the view in its parent.
        layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = when (watermark.position) {
                TOP_LEFT -> Gravity.TOP or Gravity.LEFT
                TOP_RIGHT -> Gravity.TOP or Gravity.RIGHT
                CENTER -> Gravity.CENTER
                BOTTOM_LEFT -> Gravity.BOTTOM or Gravity.LEFT
                BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.RIGHT
            }
        }
    }
}

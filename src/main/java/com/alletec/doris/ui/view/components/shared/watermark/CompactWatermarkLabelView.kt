/*
 * Builds the watermark label in code rather than from a layout: centered 12sp text of at most two
 * lines, ending in an ellipsis when cut off, with 4dp margins on all sides.
 */
package com.alletec.doris.ui.view.components.shared.watermark

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.alletec.doris.ui.R
import com.alletec.doris.ui.utils.setGalrefenFont
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx
import com.alletec.doris.utils.getColorCompat

@SuppressLint("ViewConstructor")
internal class CompactWatermarkLabelView(
    parent: ViewGroup,
    viewModel: DorisViewModel,
) : WatermarkLabelView(parent, viewModel) {

    override fun init() {
        textView = TextView(context).apply {
            ellipsize = TextUtils.TruncateAt.END
            includeFontPadding = false
            maxLines = 2
            setTextColor(getColorCompat(R.color.color_main_text))
            textSize = 12f
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            setGalrefenFont()
        }

        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // The qualified receiver makes the conversion run on this view rather than on the
            // layout params being built.
            val margin = this@CompactWatermarkLabelView.dpToPx(4f)
            setMargins(margin, margin, margin, margin)
        }.let { addView(textView, it) }

        // Runs after textView is assigned, so the label's text and visibility are applied to the
        // new TextView.
        updateLabel(viewModel.metadataViewModel.watermarkLabel)
    }
}

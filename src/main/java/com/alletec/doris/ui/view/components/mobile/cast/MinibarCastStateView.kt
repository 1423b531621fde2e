/*
 * Shows the same single-line cast state label as the mini player variant, built in code in place
 * of the inflated base layout, but drawn at half opacity.
 */
package com.alletec.doris.ui.view.components.mobile.cast

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.getColorCompat
import com.alletec.doris.ui.utils.setGalrefenFont

internal class MinibarCastStateView(parent: ViewGroup, viewModel: DorisViewModel) : MobileCastStateView(parent, viewModel) {

    /**
     * It is created in init without calling super.init, so the inherited updateState writes only
     * to this label.
     */
    override lateinit var label: TextView

    override fun init() {
        label = TextView(context).apply {
            textSize = 12f
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.MARQUEE
            setTextColor(getColorCompat(R.color.color_main_text))
            setGalrefenFont()
            // Dims the whole label, its text colour included, to half opacity.
            alpha = 0.5f
        }

        addView(label, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}

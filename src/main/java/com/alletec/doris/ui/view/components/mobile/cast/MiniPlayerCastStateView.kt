/*
 * Shows the cast connection state as one small line of text in the mini player, using a TextView
 * built in code in place of the layout that MobileCastStateView inflates.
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

internal class MiniPlayerCastStateView(parent: ViewGroup, viewModel: DorisViewModel) : MobileCastStateView(parent, viewModel) {

    /**
     * init does not call super.init, so the inherited updateState writes to this TextView only.
     */
    override lateinit var label: TextView

    override fun init() {
        label = TextView(context).apply {
            textSize = 12f
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.MARQUEE
            setTextColor(getColorCompat(R.color.color_main_text))
            setGalrefenFont()
        }

        addView(label, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}

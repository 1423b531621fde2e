/*
 * Builds the mini player's close control in code: a 28 dp square ImageButton with the close icon,
 * added to this view instead of the base class's inflated layout.
 */
package com.alletec.doris.ui.view.components.mobile.close

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx
import com.alletec.doris.utils.setSelectableItemBackground

class MiniPlayerCloseButtonView(parent: ViewGroup, viewModel: DorisViewModel) :
    MobileCloseButtonView(parent, viewModel) {
    override lateinit var closeButton: ImageButton

    override fun init() {
        initCloseButton()
    }

    private fun initCloseButton() {
        closeButton = ImageButton(context)
        closeButton.setImageResource(R.drawable.ic_close)
        // Visibility is read only once, here. The base class refresh acts only on its own inflated
        // button, and that button is never created in this subclass.
        closeButton.visibility = if (viewModel.togglesViewModel.isCloseButtonVisible) View.VISIBLE else View.GONE
        closeButton.contentDescription = translation["ttsClose"]
        closeButton.setSelectableItemBackground()
        val size = dpToPx(28F)
        val params = RelativeLayout.LayoutParams(size, size)
        addView(closeButton, params)
    }
}

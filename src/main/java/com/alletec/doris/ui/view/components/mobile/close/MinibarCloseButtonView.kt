/*
 * Builds the minibar close control in two layers. A 44 dp wide, full-height FrameLayout takes
 * touches, focus and the spoken close label, and a 32 dp icon sits centered inside it. The icon is
 * what closeButton exposes, so taps on the container are forwarded to it and whatever click
 * listener is set on closeButton runs.
 */
package com.alletec.doris.ui.view.components.mobile.close

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx

class MinibarCloseButtonView(parent: ViewGroup, viewModel: DorisViewModel) :
    MobileCloseButtonView(parent, viewModel) {
    override lateinit var closeButton: ImageView
    private lateinit var closeButtonContainer: ViewGroup

    override fun init() {
        initCloseButton()
    }

    private fun initCloseButton() {
        closeButtonContainer = FrameLayout(context)
        closeButtonContainer.layoutParams = LinearLayout.LayoutParams(dpToPx(44F), ViewGroup.LayoutParams.MATCH_PARENT)
        closeButtonContainer.isClickable = true
        closeButtonContainer.visibility = if (viewModel.togglesViewModel.isCloseButtonVisible) View.VISIBLE else View.GONE
        closeButtonContainer.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        closeButtonContainer.contentDescription = translation["ttsClose"]
        closeButtonContainer.setBackgroundResource(R.drawable.bg_minibar_button_selector)
        // The lambda reads closeButton only when a click happens, so it has already been assigned
        // below by then.
        closeButtonContainer.setOnClickListener { closeButton.performClick() }
        val size = dpToPx(32F)
        closeButton = ImageView(context)
        closeButton.layoutParams = FrameLayout.LayoutParams(size, size, Gravity.CENTER)
        closeButton.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // The icon is kept out of touch, focus and accessibility so that only the container is a
        // target; performClick still runs the icon's listener.
        closeButton.isClickable = false
        closeButton.isFocusable = false
        closeButton.isFocusableInTouchMode = false
        closeButton.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        closeButton.setImageResource(R.drawable.ic_close)
        closeButtonContainer.addView(closeButton)
        addView(closeButtonContainer)
    }
}

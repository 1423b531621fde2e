/*
 * Shows the minibar's error state as a single retry control with no text. The title and message
 * getters return null, so the component attaches no long-click handling and showError has nothing
 * to update. The touch and accessibility target is a 48dp wide, full-height frame, and it forwards
 * clicks to the inner icon, where the component's retry listener lives.
 */
package com.alletec.doris.ui.view.components.mobile.error

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx

internal open class MinibarErrorOverlayView(
    parent: ViewGroup,
    viewModel: DorisViewModel,
) : MobileErrorOverlayView(parent = parent, viewModel = viewModel) {

    override val titleTextView: TextView?
        get() = null

    override val messageTextView: TextView?
        get() = null

    override lateinit var retryButton: View

    override fun init() {
        initRetryButton()
    }

    private fun initRetryButton() {
        val container = FrameLayout(context).apply {
            this.layoutParams = LinearLayout.LayoutParams(dpToPx(48f), ViewGroup.LayoutParams.MATCH_PARENT)
            isClickable = true
            isFocusable = true
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
            contentDescription = translation.get("ttsRetry")
            setBackgroundResource(R.drawable.bg_minibar_button_selector)

            // retryButton is read at click time, after the assignment below, and performClick
            // fires the listener the component set on the icon.
            setOnClickListener {
                retryButton.performClick()
            }
        }

        val retryButtonSize = dpToPx(32f)
        retryButton = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(retryButtonSize, retryButtonSize, Gravity.CENTER)
            scaleType = ImageView.ScaleType.FIT_CENTER
            // The icon is kept out of touch, focus and accessibility, so the frame is the only
            // element users and screen readers interact with.
            isClickable = false
            isFocusable = false
            isFocusableInTouchMode = false
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            setImageResource(R.drawable.ic_refresh)
        }
        container.addView(retryButton)
        addView(container)
    }

    override fun showError(title: String?, message: String?) {
        // Do nothing
    }
}

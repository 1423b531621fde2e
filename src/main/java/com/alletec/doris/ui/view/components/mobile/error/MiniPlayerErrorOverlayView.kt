/*
 * Builds the mini player's error overlay in code rather than from the base layout: a vertical
 * column of error title, round retry icon and a translated tap-to-retry prompt. The container must
 * exist before the three init helpers add children to it, and their call order sets the column
 * order. The layout params are then reworked so the two texts share the spare height and keep the
 * icon vertically centred.
 */
package com.alletec.doris.ui.view.components.mobile.error

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alletec.doris.ui.R
import com.alletec.doris.ui.utils.setGalrefenFont
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx
import com.alletec.doris.utils.getColorCompat

internal open class MiniPlayerErrorOverlayView(
    parent: ViewGroup,
    viewModel: DorisViewModel,
) : MobileErrorOverlayView(parent = parent, viewModel = viewModel) {

    override lateinit var titleTextView: TextView

    override lateinit var messageTextView: TextView

    override lateinit var retryButton: View

    private lateinit var container: LinearLayout

    /**
     * Overrides the base init without calling it, so no layout is inflated and the base's private
     * view fields stay unset; the lateinit overrides here are what callers see.
     */
    override fun init() {
        container = LinearLayout(context).apply {
            gravity = Gravity.CENTER
        }
        addView(
            container,
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )

        // Each helper appends to container, giving title, icon, then message from top to bottom.
        initTitleTextView()
        initRetryButton()
        initMessageTextView()

        // Shows an error recorded before this overlay was built; with a null or blank title, the
        // title stays empty.
        if (!viewModel.mediaViewModel.errorTitle.isNullOrBlank()) {
            showError(viewModel.mediaViewModel.errorTitle, viewModel.mediaViewModel.errorMessage)
        }

        container.orientation = LinearLayout.VERTICAL

        // Equal horizontal paddings to center content properly
        val horizontalPadding = dpToPx(8f)

        // Vertical centering using weights
        titleTextView.gravity = Gravity.BOTTOM
        (titleTextView.layoutParams as LinearLayout.LayoutParams).also {
            it.width = ViewGroup.LayoutParams.WRAP_CONTENT
            // Zero height plus the weight of 1 given in the helpers splits the height left after
            // the icon equally between title and message; bottom and top gravity then pull both
            // texts against the icon.
            it.height = 0
            // Top and bottom margins are passed back unchanged.
            it.setMargins(horizontalPadding, it.topMargin, horizontalPadding, it.bottomMargin)
            titleTextView.layoutParams = it
        }
        messageTextView.gravity = Gravity.TOP
        (messageTextView.layoutParams as LinearLayout.LayoutParams).also {
            it.width = ViewGroup.LayoutParams.WRAP_CONTENT
            it.height = 0
            it.setMargins(horizontalPadding, it.topMargin, horizontalPadding, it.bottomMargin)
            messageTextView.layoutParams = it
        }
    }

    private fun initTitleTextView() {
        titleTextView = TextView(context).apply {
            textSize = 14f
            setTextColor(getColorCompat(R.color.color_main_text))
            setGalrefenFont()
        }
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1f,
        )
        container.addView(titleTextView, params)
    }

    private fun initRetryButton() {
        retryButton = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageResource(R.drawable.ic_refresh)
            setBackgroundResource(R.drawable.bg_play_button_selector)
            contentDescription = viewModel.translationViewModel.get("ttsRetry")
        }

        // A 30dp square with 6dp margins on every side takes 42dp of the column's height.
        val size = dpToPx(30f)
        val params = LinearLayout.LayoutParams(size, size).apply {
            val margin = dpToPx(6f)
            setMargins(margin, margin, margin, margin)
        }
        container.addView(retryButton, params)
    }

    private fun initMessageTextView() {
        messageTextView = TextView(context).apply {
            textSize = 14f
            setTextColor(getColorCompat(R.color.color_main_text))
            setGalrefenFont()
        }
        messageTextView.text = viewModel.translationViewModel.get("tapToRetry")
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1f,
        )
        container.addView(messageTextView, params)
    }

    /**
     * The message argument is ignored, so the message view keeps the translated tapToRetry prompt
     * set at creation.
     */
    override fun showError(title: String?, message: String?) {
        titleTextView.text = title
    }
}

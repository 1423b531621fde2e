/*
 * Default error overlay: inflates the shared error layout into itself, keeps the title, message
 * and retry views, and fills the texts from a pending error when one exists. Public access goes
 * through open getters over private lateinit fields, so subclasses that replace init and the
 * getters never touch those fields.
 */
package com.alletec.doris.ui.view.components.mobile.error

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

internal open class MobileErrorOverlayView(
    parent: ViewGroup,
    viewModel: DorisViewModel,
) : BaseView(parent = parent, viewModel = viewModel) {

    open val titleTextView: TextView?
        get() = _titleTextView

    open val messageTextView: TextView?
        get() = _messageTextView

    open val retryButton: View
        get() = _retryButton

    private lateinit var _titleTextView: TextView
    private lateinit var _messageTextView: TextView
    private lateinit var _retryButton: View

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_error_overlay, this)

        _titleTextView = findViewById(R.id.text_error_title)
        _messageTextView = findViewById(R.id.text_error_message)
        _retryButton = findViewById(R.id.button_retry)
        _retryButton.contentDescription = translation.get("ttsRetry")

        if (!viewModel.mediaViewModel.errorTitle.isNullOrBlank()) {
            showError(
                title = viewModel.mediaViewModel.errorTitle,
                message = viewModel.mediaViewModel.errorMessage,
            )
        }
    }

    /**
     * Goes through the open getters, so a subclass that returns null for a text view just skips
     * it.
     */
    open fun showError(title: String?, message: String?) {
        titleTextView?.text = title
        messageTextView?.text = message
    }
}

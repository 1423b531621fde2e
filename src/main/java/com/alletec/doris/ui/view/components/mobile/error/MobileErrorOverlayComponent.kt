/*
 * Connects an error overlay view to the component's output: retry clicks call onRetry, and long
 * presses on whichever text views exist call onErrorMsgLongClick.
 */
package com.alletec.doris.ui.view.components.mobile.error

import android.view.View

import com.alletec.doris.ui.view.components.shared.error.base.BaseErrorOverlayComponent

internal class MobileErrorOverlayComponent(
    view: MobileErrorOverlayView,
) : BaseErrorOverlayComponent<MobileErrorOverlayView>(view = view) {

    /**
     * Runs at construction, so the view's lateinit retryButton must already be assigned or access
     * throws.
     */
    init {
        view.apply {
            retryButton.setOnClickListener {
                output.onRetry()
            }

            val onLongClickListener = View.OnLongClickListener {
                output.onErrorMsgLongClick()
                // Returning false leaves the long press unconsumed.
                false
            }
            titleTextView?.setOnLongClickListener(onLongClickListener)
            messageTextView?.setOnLongClickListener(onLongClickListener)
        }
    }

    override fun showError(title: String?, message: String?) {
        view.showError(title, message)
    }
}

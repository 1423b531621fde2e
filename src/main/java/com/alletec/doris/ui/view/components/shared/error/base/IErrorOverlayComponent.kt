package com.alletec.doris.ui.view.components.shared.error.base

/**
 * The error overlay with its retry button.
 * Every member has an empty default, so implementers override only what they need.
 */
interface IErrorOverlayComponent {
    interface Input {
        fun showError(title: String?, message: String?) {}
    }

    interface Output {
        fun onRetry() {}
        fun onErrorMsgLongClick() {}
    }
}

package com.alletec.doris.ui.view.components.mobile.close.base

/**
 * The button that closes the player.
 * Every member has an empty default, so implementers override only what they need.
 */
interface ICloseButtonComponent {
    interface Input {
    }

    interface Output {
        fun onClose() {}
    }
}

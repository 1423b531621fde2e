package com.alletec.doris.ui.view.components.mobile.countdown

/**
 * The countdown to a scheduled start.
 * Every member has an empty default, so implementers override only what they need.
 */
interface ICountdownComponent {
    interface Input {
    }

    interface Output {
        fun onCountdownEnd() {}
    }
}

package com.alletec.doris.ui.view.components.mobile.expand

/**
 * The button that expands a mini player.
 * Every member has an empty default, so implementers override only what they need.
 */
interface IExpandButtonComponent {
    interface Input {
    }

    interface Output {
        fun onExpand() {}
    }
}

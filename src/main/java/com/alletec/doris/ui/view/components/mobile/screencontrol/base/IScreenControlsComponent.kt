package com.alletec.doris.ui.view.components.mobile.screencontrol.base

/**
 * The full-screen button.
 * Every member has an empty default, so implementers override only what they need.
 */
interface IScreenControlsComponent {
    interface Input {
    }

    interface Output {
        fun onFullScreen() {}
    }
}

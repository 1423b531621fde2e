package com.alletec.doris.ui.view.components.mobile.cast.base

import com.alletec.doris.chromecast.CastState

/**
 * Shows the cast state (connecting to / playing on a device).
 * Every member has an empty default, so implementers override only what they need.
 */
interface ICastStateComponent {
    interface Input {
        fun updateState(state: CastState) {}
    }

    interface Output {
    }
}

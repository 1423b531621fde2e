package com.alletec.doris.ui.view.components.mobile.progress

import com.alletec.doris.entity.DorisAdProgress

/**
 * The ad progress line of the small players.
 * Every member has an empty default, so implementers override only what they need.
 */
interface IAdProgressComponent {
    interface Input {
        fun updateAdProgress(adProgress: DorisAdProgress) {}
        fun clear() {}
    }

    interface Output {
        fun onSkipClicked() {}
    }
}

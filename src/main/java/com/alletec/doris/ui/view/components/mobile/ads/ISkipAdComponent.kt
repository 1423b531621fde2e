package com.alletec.doris.ui.view.components.mobile.ads

import com.alletec.doris.entity.DorisAdProgress

/**
 * The skip-ad button: shows the countdown to skipping, reports the skip.
 * Every member has an empty default, so implementers override only what they need.
 */
interface ISkipAdComponent {
    interface Input {
        fun updateAdProgress(adProgress: DorisAdProgress) {}
    }

    interface Output {
        fun onSkipClicked() {}
    }
}

/*
 * Connects MobileSkipAdView to the output: skip clicks are forwarded, and progress updates are
 * posted so they run on the UI thread. show() refreshes the label at once from the current ad
 * progress, if any.
 */
package com.alletec.doris.ui.view.components.mobile.ads

import com.alletec.doris.entity.DorisAdProgress

internal class MobileSkipAdComponent(view: MobileSkipAdView) :
    BaseSkipAdComponent<MobileSkipAdView>(view) {

    override fun show() {
        super.show()
        // Inside run, adProgress resolves to the progress object's own position value.
        viewModel?.adsStateViewModel
            ?.adProgress
            ?.run { view.updatePosition(adProgress) }
    }

    init {
        view.onSkipClicked = { output.onSkipClicked() }
    }

    override fun updateAdProgress(adProgress: DorisAdProgress) {
        post {
            view.updatePosition(adProgress.adProgress)
        }
    }

    private fun post(action: () -> Unit): Boolean = view.post { action() }
}

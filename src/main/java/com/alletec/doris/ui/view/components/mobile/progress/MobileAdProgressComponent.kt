/*
 * Passes ad progress updates and clearing to its view, and sends the view's skip-text taps on to
 * the component's output.
 */
package com.alletec.doris.ui.view.components.mobile.progress

import com.alletec.doris.entity.DorisAdProgress

class MobileAdProgressComponent(view: MobileAdProgressView) : BaseAdProgressComponent<MobileAdProgressView>(view) {

    init {
        view.onSkipClicked = { output.onSkipClicked() }
    }

    override fun updateAdProgress(adProgress: DorisAdProgress) {
        view.updateAdProgress(adProgress)
    }

    override fun clear() {
        view.clear()
    }
}

/*
 * Adapts a PauseAdView to the base pause-ad component contract. Each override forwards directly to
 * the matching view method, and the constructor flag is passed to the view once, at creation.
 */
package com.alletec.doris.ui.view.components.shared.pausead

import com.alletec.doris.ui.view.components.shared.pausead.base.BasePauseAdComponent
import com.alletec.doris.ui.view.viewmodels.state.DisplayType

class PauseAdComponent(
    view: PauseAdView,
    learnMoreEnabled: Boolean = true,
) : BasePauseAdComponent<PauseAdView>(view) {

    init {
        // This applies only at construction; a later onDisplayTypeChanged call replaces it on the
        // view.
        view.setLearnMoreEnabled(learnMoreEnabled)
    }

    override fun showAd() {
        view.showPauseAdOverlay()
    }

    override fun hideAd() {
        view.hidePauseAdOverlay()
    }

    override fun onDisplayTypeChanged(displayType: DisplayType) {
        view.onDisplayTypeChanged(displayType)
    }

    override fun onTopBarVisibilityChanged(isVisible: Boolean) {
        view.onTopBarVisibilityChanged(isVisible)
    }
}

/*
 * Owns a non-linear ad overlay and keeps it in step with the non-linear ads state held in the
 * shared view model. The overlay is created in init and bound to the global ad settings and
 * current clip. It is bound again whenever that state changes. Show and hide also write
 * isPauseAdShowing back to that state, which setup reads to reopen the ad. The remaining methods
 * place the Learn More button according to the display type and the top bar.
 */
package com.alletec.doris.ui.view.components.shared.pausead

import android.view.ViewGroup
import com.alletec.doris.common.ad.ui.DorisAdOverlayFactory
import com.alletec.doris.common.ad.ui.DorisNonLinearAdOverlayView
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType
import com.alletec.doris.utils.dpToPx

/**
 * A view that handles the Pause Ad.
 *
 * @param parent        The parent view.
 * @param viewModel     The view model of this component.
 */
open class PauseAdView constructor(
    parent: ViewGroup,
    viewModel: DorisViewModel
) : BaseView(parent, viewModel) {

    /**
     * This is assigned only in setupPauseAdOverlay, so calling any method that touches it before
     * init throws UninitializedPropertyAccessException.
     */
    private lateinit var pauseAdOverlay: DorisNonLinearAdOverlayView

    override fun init() {
        setupPauseAdOverlay()
    }

    override fun onNonLinearAdsStateViewModelChanged() {
        bindPauseAdData()
    }

    private fun setupPauseAdOverlay() {
        pauseAdOverlay = DorisAdOverlayFactory.createNonLinearAdOverlayView(this)
        // Preloading the current clip here lets a later show display it without waiting for the
        // next state change.
        bindPauseAdData()

        // Restores an ad that the shared state already marks as showing when the overlay is first
        // built.
        if (viewModel.nonLinearAdsViewModel.isPauseAdShowing) {
            showPauseAdOverlay()
        }
    }

    private fun bindPauseAdData() {
        val nonLinearAdsState = viewModel.nonLinearAdsViewModel

        pauseAdOverlay.apply {
            setAdGlobalSettings(nonLinearAdsState.adGlobalSettings)
            preload(nonLinearAdsState.currentNonLinearClip)
        }
    }

    fun setLearnMoreEnabled(enabled: Boolean) {
        pauseAdOverlay.setLearnMoreEnabled(enabled)
    }

    fun showPauseAdOverlay() {
        pauseAdOverlay.show(viewModel.nonLinearAdsViewModel.currentNonLinearClip)
        // The flag is set after the overlay call, so the state reports showing only once show has
        // been requested.
        viewModel.nonLinearAdsViewModel.isPauseAdShowing = true
    }

    fun hidePauseAdOverlay() {
        pauseAdOverlay.hide()
        viewModel.nonLinearAdsViewModel.isPauseAdShowing = false
    }

    fun onDisplayTypeChanged(displayType: DisplayType) {
        // The mini player hides Learn More. Max display uses a 24 dp end margin, and every other
        // type uses 12 dp.
        pauseAdOverlay.setLearnMoreEnabled(displayType.isMiniPlayer() == false)
        val learnMoreEndMargin = if (displayType.isMax()) dpToPx(24) else dpToPx(12)
        pauseAdOverlay.setLearnMoreButtonEndMargin(learnMoreEndMargin)
    }

    fun onTopBarVisibilityChanged(isTopBarVisible: Boolean) {
        val displayType = viewModel.screenStateViewModel.displayType
        // The top margin is 56 dp under a visible top bar in max display, 48 dp under a visible
        // bar in other types, and 12 dp when the top bar is hidden.
        val learnMoreTopMargin = when {
            isTopBarVisible -> when {
                displayType.isMax() -> dpToPx(56)
                else -> dpToPx(48)
            }
            else -> dpToPx(12)
        }
        pauseAdOverlay.setLearnMoreTopMargin(learnMoreTopMargin)
    }

}

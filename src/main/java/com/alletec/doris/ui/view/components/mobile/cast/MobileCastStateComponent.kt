/*
 * Passes cast state changes on to a MobileCastStateView and, each time it is shown, refreshes that
 * view from the current cast state.
 */
package com.alletec.doris.ui.view.components.mobile.cast

import com.alletec.doris.chromecast.CastState
import com.alletec.doris.ui.view.components.mobile.cast.base.BaseCastStateComponent

internal class MobileCastStateComponent(view: MobileCastStateView) : BaseCastStateComponent<MobileCastStateView>(view) {

    override fun updateState(state: CastState) {
        view.updateState(state)
    }

    override fun show() {
        super.show()

        // The state is read on each show, so the label matches the state at that moment.
        val state = viewModel.castStateViewModel.castState

        view.updateState(state)
    }
}

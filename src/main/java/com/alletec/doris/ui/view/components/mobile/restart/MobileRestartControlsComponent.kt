/*
 * Connects a MobileRestartControlsView to this component's output. Restart clicks and the view's
 * previous and next playlist selections are passed straight on. show and hide start and stop the
 * view's auto-play-next only when the toggle is enabled.
 */
package com.alletec.doris.ui.view.components.mobile.restart

import com.alletec.doris.entity.QueueItem
import com.alletec.doris.ui.view.components.mobile.restart.base.BaseRestartControlsComponent
import com.alletec.doris.ui.view.viewmodels.state.DisplayType

class MobileRestartControlsComponent(
    view: MobileRestartControlsView,
) : BaseRestartControlsComponent<MobileRestartControlsView>(view) {

    init {
        // Replaces any click listener already on restartButton; in the minibar, a click on the
        // container reaches this listener through performClick.
        view.restartButton.setOnClickListener {
            output.onRestart()
        }
        view.output = object : MobileRestartControlsView.Output {
            override fun onPreviousPlaylistItemSelected(item: QueueItem) {
                output.onPreviousPlaylistItemSelected(item)
            }

            override fun onNextPlaylistItemSelected(item: QueueItem, autoPlay: Boolean) {
                output.onNextPlaylistItemSelected(item, autoPlay)
            }
        }
    }

    override fun show() {
        super.show()
        if (viewModel.togglesViewModel.isAutoPlayNextEnabled) {
            view.startAutoPlayNext()
        }
    }

    override fun hide() {
        super.hide()
        if (viewModel.togglesViewModel.isAutoPlayNextEnabled) {
            view.stopAutoPlayNext()
        }
    }

    override fun onDisplayTypeChanged(displayType: DisplayType) {
        view.adjustPlaylistCardSize(displayType)
    }
}

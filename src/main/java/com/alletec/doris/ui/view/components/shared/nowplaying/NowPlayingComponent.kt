/*
 * Forwards live-edge changes to the now playing view and reacts to display type changes: under an
 * isMax() display type it refreshes title visibility, otherwise it hides the component.
 */
package com.alletec.doris.ui.view.components.shared.nowplaying

import com.alletec.doris.ui.view.components.shared.nowplaying.base.BaseNowPlayingComponent
import com.alletec.doris.ui.view.components.shared.nowplaying.base.BaseNowPlayingView
import com.alletec.doris.ui.view.viewmodels.state.DisplayType

internal class NowPlayingComponent(view: BaseNowPlayingView) :
    BaseNowPlayingComponent<BaseNowPlayingView>(view) {

    /**
     * The flag is passed explicitly because updateNowPlayingState treats a missing argument as
     * false.
     */
    override fun setIsOnLiveEdge(onLiveEdge: Boolean) {
        view.updateNowPlayingState(onLiveEdge)
    }

    override fun onDisplayTypeChanged(displayType: DisplayType) {
        if (displayType.isMax()) {
            view.updateTitleVisibility()
        } else {
            hide()
        }
    }
}

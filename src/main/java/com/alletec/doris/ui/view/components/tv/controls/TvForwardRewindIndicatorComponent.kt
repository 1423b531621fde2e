/*
 * Adapts the base forward/rewind indicator component to the TV indicator view. Each override hands
 * its call, including the millisecond amount, straight to the view without changing it, and no
 * state is kept here.
 */
package com.alletec.doris.ui.view.components.tv.controls

import com.alletec.doris.ui.view.components.tv.controls.base.BaseForwardRewindIndicatorComponent

/**
 * TV-specific forward/rewind indicator component.
 *
 * @param view The indicator view instance
 */
class TvForwardRewindIndicatorComponent(
    view: TvForwardRewindIndicatorView
) : BaseForwardRewindIndicatorComponent<TvForwardRewindIndicatorView>(view) {

    override fun showForward(milliseconds: Long) {
        view.showForward(milliseconds)
    }

    override fun showRewind(milliseconds: Long) {
        view.showRewind(milliseconds)
    }

    override fun hideImmediately() {
        view.hideImmediately()
    }
}

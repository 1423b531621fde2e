package com.alletec.doris.ui.view.components.shared.playpause.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of the play/pause flash.
 */
abstract class BasePlayPauseIndicatorComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view) {

    open fun showPlaying() {}

    open fun showPaused() {}

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BasePlayPauseIndicatorComponent<BaseView?> = object : BasePlayPauseIndicatorComponent<BaseView?>(null) {}
    }
}

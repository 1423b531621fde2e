package com.alletec.doris.ui.view.components.shared.controls.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of play/pause, rewind and forward controls.
 */
abstract class BasePlaybackControlsComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view), IPlaybackControlsComponent.Input {

    /** Starts as a no-op output, so events before setOutput are dropped. */
    @JvmField
    protected var output: IPlaybackControlsComponent.Output = object : IPlaybackControlsComponent.Output {}

    fun setOutput(output: IPlaybackControlsComponent.Output) {
        this.output = output
    }

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BasePlaybackControlsComponent<BaseView?> = object : BasePlaybackControlsComponent<BaseView?>(null) {}
    }
}

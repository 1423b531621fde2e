package com.alletec.doris.ui.view.components.mobile.restart.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of end-of-content controls.
 */
abstract class BaseRestartControlsComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view), IRestartControlsComponent.Input {

    /** Starts as a no-op output, so events before setOutput are dropped. */
    @JvmField
    protected var output: IRestartControlsComponent.Output = object : IRestartControlsComponent.Output {}

    fun setOutput(output: IRestartControlsComponent.Output) {
        this.output = output
    }

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseRestartControlsComponent<BaseView?> = object : BaseRestartControlsComponent<BaseView?>(null) {}
    }
}

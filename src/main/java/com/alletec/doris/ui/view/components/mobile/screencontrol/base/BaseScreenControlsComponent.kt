package com.alletec.doris.ui.view.components.mobile.screencontrol.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of screen controls.
 */
abstract class BaseScreenControlsComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view), IScreenControlsComponent.Input {

    /** Starts as a no-op output, so events before setOutput are dropped. */
    @JvmField
    protected var output: IScreenControlsComponent.Output = object : IScreenControlsComponent.Output {}

    fun setOutput(output: IScreenControlsComponent.Output) {
        this.output = output
    }

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseScreenControlsComponent<BaseView?> = object : BaseScreenControlsComponent<BaseView?>(null) {}
    }
}

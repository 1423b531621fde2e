package com.alletec.doris.ui.view.components.mobile.close.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of close buttons.
 */
abstract class BaseCloseButtonComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view), ICloseButtonComponent.Input {

    /** Starts as a no-op output, so events before setOutput are dropped. */
    @JvmField
    protected var output: ICloseButtonComponent.Output = object : ICloseButtonComponent.Output {}

    fun setOutput(output: ICloseButtonComponent.Output) {
        this.output = output
    }

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseCloseButtonComponent<BaseView?> = object : BaseCloseButtonComponent<BaseView?>(null) {}
    }
}

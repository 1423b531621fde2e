package com.alletec.doris.ui.view.components.shared.error.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of error overlays.
 */
abstract class BaseErrorOverlayComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view), IErrorOverlayComponent.Input {

    /** Starts as a no-op output, so events before setOutput are dropped. */
    @JvmField
    protected var output: IErrorOverlayComponent.Output = object : IErrorOverlayComponent.Output {}

    fun setOutput(output: IErrorOverlayComponent.Output) {
        this.output = output
    }

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseErrorOverlayComponent<BaseView?> = object : BaseErrorOverlayComponent<BaseView?>(null) {}
    }
}

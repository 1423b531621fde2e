package com.alletec.doris.ui.view.components.shared.topbar.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of top bars.
 */
abstract class BaseTopBarComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view), ITopBarComponent.Input {

    /** Starts as a no-op output, so events before setOutput are dropped. */
    @JvmField
    protected var output: ITopBarComponent.Output = object : ITopBarComponent.Output {}

    fun setOutput(output: ITopBarComponent.Output) {
        this.output = output
    }

    open fun requestFocus() {}

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseTopBarComponent<BaseView?> = object : BaseTopBarComponent<BaseView?>(null) {}
    }
}

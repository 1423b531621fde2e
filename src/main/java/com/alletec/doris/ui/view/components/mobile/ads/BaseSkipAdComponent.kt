package com.alletec.doris.ui.view.components.mobile.ads

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of skip-ad buttons.
 */
abstract class BaseSkipAdComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view), ISkipAdComponent.Input {

    /** Starts as a no-op output, so events before setOutput are dropped. */
    @JvmField
    protected var output: ISkipAdComponent.Output = object : ISkipAdComponent.Output {}

    fun setOutput(output: ISkipAdComponent.Output) {
        this.output = output
    }

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseSkipAdComponent<BaseView?> = object : BaseSkipAdComponent<BaseView?>(null) {}
    }
}

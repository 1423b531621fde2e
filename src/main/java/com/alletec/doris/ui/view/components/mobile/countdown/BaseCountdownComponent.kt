package com.alletec.doris.ui.view.components.mobile.countdown

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of countdowns.
 */
abstract class BaseCountdownComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view), ICountdownComponent.Input {

    /** Starts as a no-op output, so events before setOutput are dropped. */
    @JvmField
    protected var output: ICountdownComponent.Output = object : ICountdownComponent.Output {}

    fun setOutput(output: ICountdownComponent.Output) {
        this.output = output
    }

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseCountdownComponent<BaseView?> = object : BaseCountdownComponent<BaseView?>(null) {}
    }
}

package com.alletec.doris.ui.view.components.mobile.progress

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of ad progress lines.
 */
abstract class BaseAdProgressComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view), IAdProgressComponent.Input {

    /** Starts as a no-op output, so events before setOutput are dropped. */
    @JvmField
    protected var output: IAdProgressComponent.Output = object : IAdProgressComponent.Output {}

    fun setOutput(output: IAdProgressComponent.Output) {
        this.output = output
    }

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseAdProgressComponent<BaseView?> = object : BaseAdProgressComponent<BaseView?>(null) {}
    }
}

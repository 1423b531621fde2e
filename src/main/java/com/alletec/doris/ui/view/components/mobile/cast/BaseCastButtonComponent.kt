package com.alletec.doris.ui.view.components.mobile.cast

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of cast buttons.
 */
abstract class BaseCastButtonComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view), ICastButtonComponent.Input {

    /** Starts as a no-op output, so events before setOutput are dropped. */
    @JvmField
    protected var output: ICastButtonComponent.Output = object : ICastButtonComponent.Output {}

    fun setOutput(output: ICastButtonComponent.Output) {
        this.output = output
    }

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseCastButtonComponent<BaseView?> = object : BaseCastButtonComponent<BaseView?>(null) {}
    }
}

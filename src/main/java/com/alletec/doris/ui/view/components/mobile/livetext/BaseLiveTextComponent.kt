package com.alletec.doris.ui.view.components.mobile.livetext

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of live badges.
 */
abstract class BaseLiveTextComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view), ILiveTextComponent.Input {

    /** Starts as a no-op output, so events before setOutput are dropped. */
    @JvmField
    protected var output: ILiveTextComponent.Output = object : ILiveTextComponent.Output {}

    fun setOutput(output: ILiveTextComponent.Output) {
        this.output = output
    }

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseLiveTextComponent<BaseView?> = object : BaseLiveTextComponent<BaseView?>(null) {}
    }
}

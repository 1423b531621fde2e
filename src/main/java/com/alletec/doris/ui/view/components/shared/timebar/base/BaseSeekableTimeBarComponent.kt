package com.alletec.doris.ui.view.components.shared.timebar.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/** Base of the TV and VR time bars: their seeks go out through [output]. */
abstract class BaseSeekableTimeBarComponent<T : BaseView?>(view: T?) :
    BaseComponent<T>(view), ISeekableTimeBarComponent.Input {

    /** Starts as a no-op output, so seeks before setOutput are dropped. */
    @JvmField
    protected var output: ISeekableTimeBarComponent.Output = object : ISeekableTimeBarComponent.Output {}

    open fun setOutput(output: ISeekableTimeBarComponent.Output) {
        this.output = output
    }

    open fun requestFocus() {}

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseSeekableTimeBarComponent<BaseView?> = object : BaseSeekableTimeBarComponent<BaseView?>(null) {}
    }
}

package com.alletec.doris.ui.view.components.shared.timebar.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/** Base of the mobile time bars: the view's scrubs go out through [output]. */
abstract class TimeBarComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view), ITimeBarComponent.Input {

    /** Starts as a no-op output, so scrubs before setOutput are dropped. */
    @JvmField
    protected var output: ITimeBarComponent.Output = object : ITimeBarComponent.Output {}

    fun setOutput(output: ITimeBarComponent.Output) {
        this.output = output
    }
}

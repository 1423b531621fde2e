package com.alletec.doris.ui.view.components.shared.skipmarker.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of skip-intro/credits and watch-from-start buttons.
 */
abstract class BaseSkipMarkerComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view), ISkipMarkerComponent.Input {

    /** Starts as a no-op output, so events before setOutput are dropped. */
    @JvmField
    protected var output: ISkipMarkerComponent.Output = object : ISkipMarkerComponent.Output {}

    fun setOutput(output: ISkipMarkerComponent.Output) {
        this.output = output
    }

    open fun requestFocus() {}

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseSkipMarkerComponent<BaseView?> = object : BaseSkipMarkerComponent<BaseView?>(null) {}
    }
}

package com.alletec.doris.ui.view.components.mobile.nerdstats.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of statistics panels.
 */
abstract class BaseNerdStatsComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view), INerdStatsComponent.Input {

    /** Starts as a no-op output, so events before setOutput are dropped. */
    @JvmField
    protected var output: INerdStatsComponent.Output = object : INerdStatsComponent.Output {}

    fun setOutput(output: INerdStatsComponent.Output) {
        this.output = output
    }

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseNerdStatsComponent<BaseView?> = object : BaseNerdStatsComponent<BaseView?>(null) {}
    }
}

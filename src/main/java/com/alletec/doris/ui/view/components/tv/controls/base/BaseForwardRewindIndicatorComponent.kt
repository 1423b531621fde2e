package com.alletec.doris.ui.view.components.tv.controls.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of the indicator that shows which way and how far the D-pad seek goes.
 */
abstract class BaseForwardRewindIndicatorComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view) {

    /** Shows a forward seek of [milliseconds]. */
    open fun showForward(milliseconds: Long) {}

    /** Shows a backward seek of [milliseconds] (a positive amount). */
    open fun showRewind(milliseconds: Long) {}

    /** Hides the indicator at once, without waiting for its own hide. */
    open fun hideImmediately() {}

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseForwardRewindIndicatorComponent<BaseView?> =
            object : BaseForwardRewindIndicatorComponent<BaseView?>(null) {}
    }
}

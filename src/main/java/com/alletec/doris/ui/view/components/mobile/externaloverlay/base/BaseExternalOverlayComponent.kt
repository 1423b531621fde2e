package com.alletec.doris.ui.view.components.mobile.externaloverlay.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of external overlay hosts.
 */
abstract class BaseExternalOverlayComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view), IExternalOverlayComponent.Input {

    /** Starts as a no-op output, so events before setOutput are dropped. */
    @JvmField
    protected var output: IExternalOverlayComponent.Output = object : IExternalOverlayComponent.Output {}

    fun setOutput(output: IExternalOverlayComponent.Output) {
        this.output = output
    }

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseExternalOverlayComponent<BaseView?> = object : BaseExternalOverlayComponent<BaseView?>(null) {}
    }
}

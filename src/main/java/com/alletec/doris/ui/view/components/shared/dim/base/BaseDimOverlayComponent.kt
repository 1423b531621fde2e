package com.alletec.doris.ui.view.components.shared.dim.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of the dim over the video while controls show.
 */
abstract class BaseDimOverlayComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view) {

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseDimOverlayComponent<BaseView?> = object : BaseDimOverlayComponent<BaseView?>(null) {}
    }
}

package com.alletec.doris.ui.view.components.shared.overlay.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/** Base of the shade behind the TV and VR controls. */
abstract class BaseControlsOverlayComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view) {
    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseControlsOverlayComponent<BaseView?> = object : BaseControlsOverlayComponent<BaseView?>(null) {}
    }
}

package com.alletec.doris.ui.view.components.mobile.progress

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of progress lines.
 */
abstract class BaseProgressComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view), IProgressComponent.Input {

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseProgressComponent<BaseView?> = object : BaseProgressComponent<BaseView?>(null) {}
    }
}

package com.alletec.doris.ui.view.components.mobile.metadata

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of title labels.
 */
abstract class BaseTitleComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view) {

    open fun setTitle(title: String?) {}

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseTitleComponent<BaseView?> = object : BaseTitleComponent<BaseView?>(null) {}
    }
}

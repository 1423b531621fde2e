package com.alletec.doris.ui.view.components.shared.loading.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of the buffering spinner.
 */
abstract class BaseLoadingComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view) {

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseLoadingComponent<BaseView?> = object : BaseLoadingComponent<BaseView?>(null) {}
    }
}

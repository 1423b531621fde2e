package com.alletec.doris.ui.view.components.shared.watermark.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of watermark image and label.
 */
abstract class BaseWatermarkComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view) {

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseWatermarkComponent<BaseView?> = object : BaseWatermarkComponent<BaseView?>(null) {}
    }
}

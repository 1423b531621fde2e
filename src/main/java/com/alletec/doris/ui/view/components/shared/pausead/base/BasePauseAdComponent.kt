package com.alletec.doris.ui.view.components.shared.pausead.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of the ad shown while paused.
 */
abstract class BasePauseAdComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view) {

    open fun showAd() {}

    open fun hideAd() {}

    open fun onTopBarVisibilityChanged(isVisible: Boolean) {}

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BasePauseAdComponent<BaseView?> = object : BasePauseAdComponent<BaseView?>(null) {}
    }
}

/*
 * Serves as the base for cast state components over a nullable BaseView, so an instance can exist
 * with no view at all.
 */
package com.alletec.doris.ui.view.components.mobile.cast.base

import com.alletec.doris.chromecast.CastState
import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

abstract class BaseCastStateComponent<T : BaseView?>(view: T) : BaseComponent<T>(view), ICastStateComponent.Input {
    companion object {

        // Placeholder component without a view
        @JvmField
        val EMPTY = object : BaseCastStateComponent<BaseView?>(null) {}
    }

    /**
     * Runs the default body from ICastStateComponent.Input, and subclasses override it to reach
     * their view.
     */
    override fun updateState(state: CastState) {
        super<ICastStateComponent.Input>.updateState(state)
    }
}

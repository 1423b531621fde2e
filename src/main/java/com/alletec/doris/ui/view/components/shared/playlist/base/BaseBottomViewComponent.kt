package com.alletec.doris.ui.view.components.shared.playlist.base

import android.view.ViewGroup
import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/** Base of the TV and VR bottom views, which hold the playlist an embedded plugin gives. */
abstract class BaseBottomViewComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view) {

    /** Shows [embeddedView] as the bottom view's content; null empties it. */
    open fun setEmbeddedView(embeddedView: ViewGroup?) {}

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseBottomViewComponent<BaseView?> = object : BaseBottomViewComponent<BaseView?>(null) {}
    }
}

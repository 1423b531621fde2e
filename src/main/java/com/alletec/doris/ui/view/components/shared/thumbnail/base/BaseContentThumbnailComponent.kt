package com.alletec.doris.ui.view.components.shared.thumbnail.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of the poster shown before playback and for audio.
 */
abstract class BaseContentThumbnailComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view) {

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseContentThumbnailComponent<BaseView?> = object : BaseContentThumbnailComponent<BaseView?>(null) {}
    }
}

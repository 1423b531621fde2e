package com.alletec.doris.ui.view.components.shared.audio.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of the dim behind audio-only content.
 */
abstract class BaseAudioBackgroundDimComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view) {

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BaseAudioBackgroundDimComponent<BaseView?> = object : BaseAudioBackgroundDimComponent<BaseView?>(null) {}
    }
}

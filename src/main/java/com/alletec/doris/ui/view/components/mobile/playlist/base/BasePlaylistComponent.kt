package com.alletec.doris.ui.view.components.mobile.playlist.base

import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView

/**
 * Base of playlists.
 */
abstract class BasePlaylistComponent<T : BaseView?>(view: T?) : BaseComponent<T>(view), IPlaylistComponent.Input {

    /** Starts as a no-op output, so events before setOutput are dropped. */
    @JvmField
    protected var output: IPlaylistComponent.Output = object : IPlaylistComponent.Output {}

    fun setOutput(output: IPlaylistComponent.Output) {
        this.output = output
    }

    companion object {
        /** Has no view: a stand-in where a layout lacks this component. */
        @JvmField
        val EMPTY: BasePlaylistComponent<BaseView?> = object : BasePlaylistComponent<BaseView?>(null) {}
    }
}

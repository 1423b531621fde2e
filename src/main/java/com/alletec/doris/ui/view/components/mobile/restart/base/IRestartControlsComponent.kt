package com.alletec.doris.ui.view.components.mobile.restart.base

import com.alletec.doris.entity.QueueItem

/**
 * The end-of-content controls: restart, previous and next items.
 * Every member has an empty default, so implementers override only what they need.
 */
interface IRestartControlsComponent {
    interface Input {
    }

    interface Output {
        fun onRestart() {}
        fun onPreviousPlaylistItemSelected(item: QueueItem) {}
        fun onNextPlaylistItemSelected(item: QueueItem, autoPlay: Boolean) {}
    }
}

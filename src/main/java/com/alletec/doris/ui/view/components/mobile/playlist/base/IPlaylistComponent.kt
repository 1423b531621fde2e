package com.alletec.doris.ui.view.components.mobile.playlist.base

import com.alletec.doris.entity.QueueItem

/**
 * The playlist sheet.
 * Every member has an empty default, so implementers override only what they need.
 */
interface IPlaylistComponent {
    interface Input {
        fun collapse() {}
        fun setListPadding(left: Int, top: Int, right: Int, bottom: Int) {}
    }

    interface Output {
        fun onInteraction() {}
        fun onCollapsed() {}
        fun onSlide(slideOffset: Float, direction: Int) {}
        fun onPlaylistItemSelected(item: QueueItem) {}
    }
}

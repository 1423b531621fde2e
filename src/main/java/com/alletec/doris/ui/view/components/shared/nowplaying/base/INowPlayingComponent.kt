package com.alletec.doris.ui.view.components.shared.nowplaying.base

/**
 * The now-playing label of live content.
 * Every member has an empty default, so implementers override only what they need.
 */
interface INowPlayingComponent {
    interface Input {
        fun setIsOnLiveEdge(onLiveEdge: Boolean) {}
    }

    interface Output {
    }
}

package com.alletec.doris.ui.view.components.mobile.nerdstats.base

import com.alletec.doris.analytics.playback.PlaybackStats

/**
 * The playback statistics panel.
 * Every member has an empty default, so implementers override only what they need.
 */
interface INerdStatsComponent {
    interface Input {
        fun updateStats(stats: PlaybackStats?) {}
    }

    interface Output {
        fun onClose() {}
    }
}

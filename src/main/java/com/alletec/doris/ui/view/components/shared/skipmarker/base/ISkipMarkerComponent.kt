package com.alletec.doris.ui.view.components.shared.skipmarker.base

import com.alletec.doris.ui.entity.marker.SkipMarker

/**
 * Every method has an empty or false default, so implementers override only what they need. Input
 * feeds in the playback position, and Output reports taps and whether a marker is active.
 */
interface ISkipMarkerComponent {
    interface Input {
        fun updatePosition(currentPosition: Long, duration: Long) {}
        fun isActive(): Boolean = false
    }
    
    interface Output {
        fun onSkipMarkerTap(skipMarker: SkipMarker) {}
        fun onWatchFromStartMarkerTap() {}
        fun onSkipMarkerActive(active: Boolean) {}
    }
}

package com.alletec.doris.utils

/**
 * Tells whether a position in a live window is at its live edge or at its DVR start. The edge is
 * the window's end less the live offset the player started at (end minus default position);
 * positions within [TOLERANCE_MS] of either count as on it.
 */
class LiveEdgeHolder {

    private var defaultPosition: Long = 0L
    private var duration: Long = 0L

    /** The player's default position in the window is its live edge. */
    fun onTimelineReady(defaultPosition: Long, duration: Long) {
        this.defaultPosition = defaultPosition
        this.duration = duration
    }

    fun isOnLiveEdge(currentPosition: Long, duration: Long): Boolean {
        val liveOffset = (this.duration - defaultPosition).coerceAtLeast(0L)
        return duration - currentPosition <= liveOffset + TOLERANCE_MS
    }

    fun isOnDvrStart(position: Long): Boolean = position <= TOLERANCE_MS

    companion object {
        const val TOLERANCE_MS = 5_000L
    }
}

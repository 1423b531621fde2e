package com.alletec.doris.analytics.playback

/** Figures about the current playback, for the stats overlay. */
data class PlaybackStats(
    val videoFormat: String? = null,
    val audioFormat: String? = null,
    val videoWidth: Int = 0,
    val videoHeight: Int = 0,
    val bitrate: Int = 0,
    val droppedFrames: Int = 0,
    val bufferedDurationMs: Long = 0L
) {
    companion object {
        @JvmField
        val EMPTY = PlaybackStats()
    }
}

/*
 * Holds one immutable snapshot of playback figures. Every field defaults to zero or null, so
 * building it with no arguments gives the starting value, and as a data class a changed snapshot
 * is made with copy and compared by value.
 */
package com.alletec.doris.analytics.playback

import androidx.media3.common.Format

/** Figures about the current playback, for the stats overlay. */
data class PlaybackStats(
    val uri: String? = null,
    val loadedTimeMs: Long = 0L,
    val bitrateEstimate: Long = 0L,
    val totalBytes: Long = 0L,
    val playbackTime: Long = 0L,
    val videoFormat: Format? = null,
    val videoDroppedFrames: Int = 0,
    val audioFormat: Format? = null,
    val audioDroppedFrames: Int = 0,
    val totalBufferedDurationMs: Long = 0L,
    val surfaceWidth: Int = 0,
    val surfaceHeight: Int = 0,
    val videoWidth: Int = 0,
    val videoHeight: Int = 0,
    val lastEventTimeMs: Long = 0L,
    val streamSessionId: String? = null,
) {
    companion object {
        @JvmField
        val EMPTY = PlaybackStats()
    }
}

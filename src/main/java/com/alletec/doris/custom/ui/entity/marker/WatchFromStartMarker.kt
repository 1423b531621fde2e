/*
 * Holds a five-second playback window and whether it has already been shown.
 */
package com.alletec.doris.custom.ui.entity.marker

class WatchFromStartMarker(
    val startTimeMs: Long,
    val endTimeMs: Long,
    var hasShown: Boolean
) {
    companion object {

        private const val DURATION_MS = 5000L

        fun createFromResumePosition(resumePosition: Long?): WatchFromStartMarker? {
            return if (resumePosition != null) {
                // Resume position 10000 gives 10000 to 15000; hasShown starts false.
                WatchFromStartMarker(resumePosition, resumePosition + DURATION_MS, false)
            } else null
        }

    }
}

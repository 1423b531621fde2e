/*
 * Holds a time window that starts at a resume position, plus a mutable flag that records whether
 * the marker has been shown.
 */
package com.alletec.doris.ui.entity.marker

internal class WatchFromStartMarker(
    val startTimeMs: Long,
    val endTimeMs: Long,
    var hasShown: Boolean,
) {
    companion object {
        private const val DURATION_MS = 5000L

        fun createFromResumePosition(resumePosition: Long?): WatchFromStartMarker? {
            return if (resumePosition != null) {
                // For example, resuming at 60000 gives a window from 60000 to 65000. A null
                // position gives no marker.
                WatchFromStartMarker(resumePosition, resumePosition + DURATION_MS, false)
            } else null
        }
    }
}

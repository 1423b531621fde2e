/*
 * Holds a pending resume position and applies it with a seek on buffering or ready states and on
 * automatic transitions, but not while an ad plays. The position is first mapped onto the current
 * timeline by the extension, with a local wall-clock or plain-offset conversion as fallback. A
 * position that cannot be mapped yet stays pending, and one beyond the duration is dropped. A
 * manual seek outside ads discards it. For the initial resume, main-looper delayed tasks notify
 * the listener once, on a later ready state or after a timeout.
 */
package com.alletec.doris.internal

import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.Log
import com.alletec.doris.Constants
import com.alletec.doris.ExoDoris

internal class ResumePositionHandler(private val player: ExoDoris) {
    companion object {
        private const val TAG = "ResumePositionHandler"

        /**
         * Negative sentinels; validateSeekPosition only returns values of zero or above or
         * RESUME_INVALID, and the seek calculation also returns RESUME_PENDING.
         */
        const val RESUME_UNSET = -1L
        const val RESUME_INVALID = -2L
        const val RESUME_PENDING = -3L
    }

    interface OnResumeListener{
        fun onInitialResumeCompleted()
    }

    private var onResumeListener : OnResumeListener?= null

    fun setOnResumeListener(listener: OnResumeListener) {
        this.onResumeListener = listener
    }

    private val delayedActionHandler = Handler(Looper.getMainLooper())
    private val onInitialResumeCompletedRunnable = Runnable(::notifyInitialResumeCompleted)
    private var resumePositionMs: Long = RESUME_UNSET
    private var isPerformingInitialResume: Boolean = false
    /**
     * Starts true so no completion tracking happens until setInitialResumePosition stores a real
     * position.
     */
    private var hasInitialResumeCompleted: Boolean = true

    fun setInitialResumePosition(resumePositionMs: Long) {
        setResumePosition(resumePositionMs)
        // False only when a position is now stored; passing RESUME_UNSET clears any position and
        // marks completion without calling the listener.
        hasInitialResumeCompleted = hasNoResumePosition()
    }

    fun setResumePosition(resumePositionMs: Long) {
        // Skips the redundant clear and its log when nothing is stored.
        if (hasNoResumePosition() && resumePositionMs == RESUME_UNSET) {
            return
        }
        this.resumePositionMs = resumePositionMs
        Log.d(TAG, "Resume position set to: $resumePositionMs ms")
    }

    fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            // Completes only if the 100 ms task after the resume seek has already run; otherwise
            // this is a no-op.
            notifyInitialResumeCompleted()
        }
        if (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING) {
            attemptSeekToResumePosition()
        }
    }

    fun onPositionDiscontinuity(reason: Int) {
        when (reason) {
            // A move to the next item retries a position that is still stored.
            Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> attemptSeekToResumePosition()
            Player.DISCONTINUITY_REASON_SEEK -> {
                // Reset resume position on manual seek
                if (!hasNoResumePosition() && !player.isPlayingAd()) {
                    Log.d(TAG, "Reset resume position ($resumePositionMs ms) on seek")
                    clearResumePosition()
                }
            }
        }
    }

    fun attemptSeekToResumePosition() {
        // During an ad the position is kept and retried on a later state change or transition.
        if (hasNoResumePosition() || player.isPlayingAd()) {
            return
        }

        val seekPositionMs = calculateSeekPosition()

        when (seekPositionMs) {
            RESUME_INVALID -> {
                Log.d(TAG, "Resume position ($resumePositionMs ms) is invalid - ignoring")
                clearResumePosition()
                // Marks completion directly, without the listener, since no seek will follow.
                hasInitialResumeCompleted = true
            }
            RESUME_PENDING -> {
                Log.d(TAG, "Timeline not ready for resume - pending")
            }
            else -> {
                Log.d(
                    TAG,
                    "Seeking to position: $seekPositionMs ms (resume: $resumePositionMs ms)"
                )
                player.exoPlayer.seekTo(seekPositionMs)
                startInitialResumeTracking()
                // Cleared after the seek so later buffering or ready states do not seek again.
                clearResumePosition()
            }
        }
    }

    fun hasNoResumePosition(): Boolean = resumePositionMs == RESUME_UNSET

    fun hasInitialResumeCompleted(): Boolean = hasInitialResumeCompleted

    fun stop() {
        // Drops both pending tracking tasks so no late completion fires after stop.
        delayedActionHandler.removeCallbacksAndMessages(null)
        clearResumePosition()
        isPerformingInitialResume = false
        hasInitialResumeCompleted = true
        Log.d(TAG, "Resume handler stopped and reset")
    }

    private fun calculateSeekPosition(): Long {
        val extension = player.extension
        val shiftBasedPosition = extension.scaleResumePositionToTimelineMs(resumePositionMs)

        // C.TIME_UNSET from the extension means it did not map the position, so the local
        // conversion is used.
        if (shiftBasedPosition != C.TIME_UNSET) {
            return shiftBasedPosition
        }

        return scaleResumePositionToTimelineMs(resumePositionMs)
    }

    private fun startInitialResumeTracking() {
        if (hasInitialResumeCompleted) {
            return
        }

        // Mark the initial resume as in progress shortly after the seek, and force completion after a timeout
        delayedActionHandler.postDelayed({
            isPerformingInitialResume = true
        }, 100L)

        delayedActionHandler.postDelayed(
            onInitialResumeCompletedRunnable,
            3000L
        )
    }

    private fun notifyInitialResumeCompleted() {
        if (!isPerformingInitialResume) {
            return
        }

        isPerformingInitialResume = false
        hasInitialResumeCompleted = true
        onResumeListener?.onInitialResumeCompleted()
        Log.d(TAG, "Initial resume completed")
    }

    private fun scaleResumePositionToTimelineMs(resumePositionSeconds: Long): Long {
        if (resumePositionSeconds == C.TIME_UNSET) {
            return resumePositionSeconds
        }

        return player.exoPlayer.run {
            // Values that Constants.isValidTimeStamp rejects are taken as positions in the media
            // and only checked against the duration.
            if (!Constants.isValidTimeStamp(resumePositionSeconds)) {
                return@run validateSeekPosition(resumePositionSeconds, duration)
            }

            val currentTimeline = currentTimeline
            if (currentTimeline.isEmpty) {
                // Non-local return that exits the function directly with the same pending result.
                return RESUME_PENDING
            }

            val window = Timeline.Window()
            currentTimeline.getWindow(currentMediaItemIndex, window)

            if (window.durationMs <= 0L) {
                return@run RESUME_PENDING
            }

            // A live window without a known start time cannot anchor a wall-clock position yet.
            if (window.windowStartTimeMs == C.TIME_UNSET && isCurrentMediaItemLive) {
                return@run RESUME_PENDING
            }

            // Converts the wall-clock value to a window offset: 1,000,120,000 with a window start
            // of 1,000,000,000 gives 120,000 ms, which is then checked against the player's
            // duration.
            return@run validateSeekPosition(
                resumePositionSeconds - window.windowStartTimeMs,
                duration
            )
        }
    }

    private fun validateSeekPosition(targetPositionMs: Long, durationMs: Long): Long {
        val clampedPosition = targetPositionMs.coerceAtLeast(0L)

        return when {
            // Negative targets become 0; with a duration of 60,000, a target of 90,000 is
            // RESUME_INVALID, while an unknown duration lets any clamped value through.
            durationMs == C.TIME_UNSET -> clampedPosition
            clampedPosition <= durationMs -> clampedPosition
            else -> RESUME_INVALID
        }
    }

    private fun clearResumePosition() {
        setResumePosition(RESUME_UNSET)
    }
}

package com.telrorix.video.dorisui.plugin

import android.os.Handler
import android.os.Looper
import androidx.media3.common.C.TIME_UNSET
import com.telrorix.video.RNDiceVideoEventEmitter
import com.alletec.doris.ExoDoris
import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.entity.State
import com.alletec.doris.entity.VideoType
import com.galrefen.sdk.android.PlayerManager

/**
 * A plugin that reports the current player's timestamp, duration and playhead
 * position to a given callback every `intervalMs` milliseconds
 *
 * @param intervalMs - The number of milliseconds between reports
 */
class JsProgressPlugin(private val eventEmitter: RNDiceVideoEventEmitter, private val intervalMs: Long = 1000L) {

    /**
     * Reports run on the main thread. stop() cancels them through this same handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single runnable instance, so removeCallbacks can cancel the pending report.
     */
    private val runnable = Runnable { reportToJs() }

    private var currentDate = 0L
    private var currentPosition = 0L
    private var currentBufferedPosition = 0L
    private var currentDuration = 0L
    private var currentVideoType: VideoType? = null

    var isAppBackgrounded = false
    var isPipActive = false

    /**
     * Receives player events to determine when to start and stop the interval
     *
     * @param playerManager
     * @param playerEvent
     */
    fun onPlayerEvent(playerManager: PlayerManager?, playerEvent: DorisPlayerEvent) {
        // Events that arrive without a player manager are ignored.
        playerManager ?: return
        when (playerEvent) {
            is DorisPlayerEvent.StateChanged -> onPlayerStateChanged(playerManager, playerEvent.state)
            is DorisPlayerEvent.PositionChanged -> {
                // Position events only cache values. JS receives them on the next timer tick, so
                // they can be up to intervalMs old.
                currentDate = calcContentTimestamp(playerManager.localPlayer)
                currentPosition = playerEvent.currentPosition
                currentBufferedPosition = playerEvent.bufferedPosition
                currentDuration = playerEvent.duration
            }
            is DorisPlayerEvent.Released -> stop()
            else -> {}
        }
    }

    private fun onPlayerStateChanged(playerManager: PlayerManager, state: State) {
        when (state) {
            State.PREPARED -> {
                // The video type is captured only on PREPARED. Until then it is null and treated
                // as not live.
                currentVideoType = playerManager.localPlayer.currentVideoType
                start()
            }
            State.PLAYING -> start()
            State.PAUSED -> stop()
            State.ENDED -> stop()
            State.STOPPED -> stop()
            else -> {}
        }
    }

    /**
     * Returns the current content timestamp of a live stream, based on the start of
     * the player's window, or TIME_UNSET when it is not known
     */
    private fun calcContentTimestamp(player: ExoDoris): Long {
        val windowStartTimeInTimeline = player.windowStartTime
        val contentPositionInTimeline = player.contentPositionInTimeline

        // For example, a window start of 1,000,000 and a content position of 30,000 give a
        // timestamp of 1,030,000.
        return if (!player.currentVideoType.isLive() || windowStartTimeInTimeline == TIME_UNSET) TIME_UNSET
        else windowStartTimeInTimeline + contentPositionInTimeline
    }

    /**
     * Starts reporting to the callback with the player's timestamp and playhead position
     * at an interval defined by the `intervalMs` parameter of the plugin
     */
    fun start() {
        // Clearing any pending report first stops PREPARED followed by PLAYING from running two
        // timers.
        stop()
        reportToJs()
    }

    /**
     * Stops reporting timestamp and playhead position to the callback. Should be called
     * when the player/activity is destroyed or paused to clear the interval and avoid leaks.
     */
    fun stop() {
        handler.removeCallbacks(runnable)
    }

    /**
     * Reports playback position and timestamp to the callback at an interval
     */
    private fun reportToJs() {
        if (currentVideoType?.isLive() != true) {
            val remainingTime = currentDuration - currentPosition
            // For example, a duration of 60,000 and a position of 52,000 leave 8,000, which counts
            // as about to end. Before the first position event both are 0, which also gives true.
            val aboutToEnd = remainingTime <= 10_000L
            eventEmitter.onVideoAboutToEnd(aboutToEnd)
        }
        eventEmitter.onVideoProgress(currentDate.toDouble(), currentPosition.toDouble(), currentBufferedPosition.toDouble(), currentDuration.toDouble(), isPipActive, isAppBackgrounded)
        
        // The runnable reschedules itself, so reports repeat until stop() removes it.
        handler.postDelayed(runnable, intervalMs)
    }
}

/*
 * Turns media3 Player callbacks into velnodex PlaybackEventHandler calls. setupAdapter has to
 * supply a handler first; before that, onEvents only records the player. Each onEvents call works
 * out the playhead once, then maps state and isPlaying changes to events. The started, playing and
 * stalled flags make each transition send its event once. While the player plays, a main-looper
 * runnable keeps sending playhead updates, and release stops it and drops the handler and player.
 */
package com.alletec.doris.ext.yossai

import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Player
import com.alletec.doris.ext.yossai.internal.YoTimeManager
import com.velnodex.admanagement.PlaybackEventHandler

/**
 * Reports the player to the velnodex session: its playhead every PLAYHEAD_INTERVAL_MS while it
 * plays, and start, pause/resume, stall/continue and stop. With [contentTimeline] the playhead is
 * the position in the stream (VOD, DVR live); otherwise it is the wall-clock time of the position
 * (live), when the stream tells it.
 */
open class YoSsaiPlayerAdapter(
    private val contentTimeline: Boolean,
    protected val timeManager: YoTimeManager,
) : Player.Listener {

    /**
     * Ticks are posted to the main looper.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var eventHandler: PlaybackEventHandler? = null
    private var player: Player? = null
    /**
     * started separates the first START from later RESUMEs and holds back STALL until playback has
     * begun. setupAdapter resets it, but release does not.
     */
    private var started = false
    private var playing = false
    private var stalled = false

    /**
     * Sends the current playhead, then posts itself again only while the player plays, so the
     * chain ends on its own after a pause. Without a player it does nothing.
     */
    private val ticker = object : Runnable {
        override fun run() {
            val player = player ?: return
            eventHandler?.onPlayheadUpdate(playhead(player))
            if (player.isPlaying) handler.postDelayed(this, PLAYHEAD_INTERVAL_MS)
        }
    }

    fun setupAdapter(eventHandler: PlaybackEventHandler) {
        this.eventHandler = eventHandler
        // A new handler gets a fresh START on the next play; playing and stalled keep their
        // values.
        started = false
    }

    fun release() {
        handler.removeCallbacks(ticker)
        eventHandler = null
        player = null
    }

    override fun onEvents(player: Player, events: Player.Events) {
        this.player = player
        // With no handler, the event is ignored apart from storing the player.
        val eventHandler = eventHandler ?: return
        val playhead = playhead(player)
        if (events.contains(Player.EVENT_PLAYBACK_STATE_CHANGED)) {
            when (player.playbackState) {
                // Buffering before the first START is not a stall, and buffering again while
                // already stalled is not reported twice.
                Player.STATE_BUFFERING -> if (started && !stalled) {
                    stalled = true
                    eventHandler.onPlayerEvent(PlaybackEventHandler.PlayerEvent.STALL, playhead)
                }
                Player.STATE_READY -> if (stalled) {
                    stalled = false
                    eventHandler.onPlayerEvent(PlaybackEventHandler.PlayerEvent.CONTINUE, playhead)
                }
                // Every change into the ended state sends STOP.
                Player.STATE_ENDED -> eventHandler.onPlayerEvent(PlaybackEventHandler.PlayerEvent.STOP, playhead)
                else -> Unit
            }
        }
        // Compared with the last value seen, so a repeated callback with the same isPlaying sends
        // nothing.
        if (events.contains(Player.EVENT_IS_PLAYING_CHANGED) && player.isPlaying != playing) {
            playing = player.isPlaying
            val event = when {
                playing && !started -> PlaybackEventHandler.PlayerEvent.START.also { started = true }
                playing -> PlaybackEventHandler.PlayerEvent.RESUME
                else -> PlaybackEventHandler.PlayerEvent.PAUSE
            }
            eventHandler.onPlayerEvent(event, playhead)
            // A pending tick is removed first so only one ticker chain ever runs; a new one starts
            // at once when playing.
            handler.removeCallbacks(ticker)
            if (playing) handler.post(ticker)
        }
    }

    protected open fun playhead(player: Player): Long {
        if (contentTimeline) return player.currentPosition
        // For live, the window's start time is added to the position: a window start of 1000000 ms
        // and a position of 30000 ms give 1030000. With an empty timeline or an unknown start, the
        // plain position is used.
        val window = player.currentTimeline.takeIf { !it.isEmpty }
            ?.getWindow(player.currentMediaItemIndex, androidx.media3.common.Timeline.Window())
        val start = window?.windowStartTimeMs ?: C.TIME_UNSET
        return if (start == C.TIME_UNSET) player.currentPosition else start + player.currentPosition
    }

    private companion object {
        /**
         * Four playhead updates a second while playing.
         */
        const val PLAYHEAD_INTERVAL_MS = 250L
    }
}

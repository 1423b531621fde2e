package com.alletec.doris.extension.ad

import android.os.Handler
import android.os.Looper
import androidx.media3.common.Timeline
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.extension.AdvertExtension

/**
 * Follows the playhead of an ad extension's player and keeps its ad session up to date.
 * Subclasses map the integration's ad data onto the session.
 */
abstract class BaseAdapter(extension: AdvertExtension) {
    @JvmField protected val extension: AdvertExtension = extension
    @JvmField protected val window = Timeline.Window()
    @JvmField protected val period = Timeline.Period()

    private val handler = Handler(Looper.getMainLooper())
    private var isUpdatingPlayhead = false
    private val playheadUpdate = object : Runnable {
        override fun run() {
            onPlayheadUpdated(reportAdPositionMs())
            handler.postDelayed(this, PLAYHEAD_UPDATE_INTERVAL_MS)
        }
    }

    /** Starts calling onPlayheadUpdated every PLAYHEAD_UPDATE_INTERVAL_MS. */
    fun startPlayheadUpdated() {
        if (isUpdatingPlayhead) return
        isUpdatingPlayhead = true
        handler.post(playheadUpdate)
    }

    fun onTimelineChanged(timeline: Timeline) {
        if (!timeline.isEmpty) {
            handleTimelineChanged(timeline)
        }
    }

    /** Stops the playhead updates; the adapter can start again with a new playback. */
    open fun reset() {
        isUpdatingPlayhead = false
        handler.removeCallbacks(playheadUpdate)
    }

    open fun isPlayingAd(): Boolean = extension.adHandler.isPlayingAd

    /**
     * Keeps the session's current ad in step with an ad event: once an ad ends or is skipped no ad
     * is current (its break still is), and once the break ends neither is.
     */
    fun updateStateOnAdEvent(event: DorisAdEvent) {
        val sessionManager = extension.sessionManager
        val session = sessionManager.session
        when (event) {
            is DorisAdEvent.AdEnded, is DorisAdEvent.AdSkipped ->
                sessionManager.onAnalyticUpdate(null, session.currentBreak, session.advertBreaks)
            is DorisAdEvent.AdBreakEnded ->
                sessionManager.onAnalyticUpdate(null, null, session.advertBreaks)
            else -> {}
        }
    }

    protected open fun handleTimelineChanged(timeline: Timeline) {}

    /** The player's position that onPlayheadUpdated is given. */
    protected open fun reportAdPositionMs(): Long = extension.exoPlayer.currentPosition

    protected open fun onPlayheadUpdated(positionMs: Long) {}

    companion object {
        const val PLAYHEAD_UPDATE_INTERVAL_MS = 200L
    }
}

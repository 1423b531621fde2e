package com.alletec.doris.extension.ad

import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Timeline
import com.alletec.doris.common.ad.sdk.AdvertBreakClip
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
     * Records the start of an ad: clip (else the ad at adIndex in the current break) becomes the
     * session's current ad, in the break that holds it.
     */
    fun updateStateOnAdStart(adIndex: Int, clip: AdvertBreakClip?) {
        val sessionManager = extension.sessionManager
        val session = sessionManager.session
        val breaks = session.advertBreaks
        val advert = clip ?: session.currentBreak?.adverts?.getOrNull(adIndex) ?: return
        val advertBreak = breaks.firstOrNull { it != null && it.adverts.any { a -> a === advert } }
            ?: breaks.firstOrNull { it != null && it.startMs == advert.breakMs }
            ?: session.currentBreak
        sessionManager.onAnalyticUpdate(advert, advertBreak, breaks)
    }

    /**
     * A position on the player's timeline as the session's playhead: on a live window the window's
     * start time (wall clock) is added, elsewhere the two are the same.
     */
    fun scaleTimelineToPlayheadMs(timelineMs: Long): Long {
        val player = extension.exoPlayer
        val timeline = player.currentTimeline
        if (timeline.isEmpty || timelineMs == C.TIME_UNSET) return timelineMs
        timeline.getWindow(player.currentMediaItemIndex, window)
        return if (window.isLive() && window.windowStartTimeMs != C.TIME_UNSET) {
            timelineMs + window.windowStartTimeMs
        } else {
            timelineMs
        }
    }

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

    /**
     * The position within the ad that the session's breaks place at a content position (ads
     * stitched into the stream), or -1 outside the ads.
     */
    fun getAdPositionMs(contentPositionMs: Long): Long {
        val playheadMs = scaleTimelineToPlayheadMs(contentPositionMs)
        val breaks = extension.sessionManager.session.advertBreaks
        val advertBreak = breaks.firstOrNull { it != null && playheadMs >= it.startMs && playheadMs < it.startMs + it.durationMs }
            ?: return -1
        var adStartMs = advertBreak.startMs
        for (clip in advertBreak.adverts) {
            if (clip == null) continue
            if (playheadMs < adStartMs + clip.durationMs) return playheadMs - adStartMs
            adStartMs += clip.durationMs
        }
        return -1
    }

    protected open fun handleTimelineChanged(timeline: Timeline) {}

    /** The player's position that onPlayheadUpdated is given. */
    protected open fun reportAdPositionMs(): Long = extension.exoPlayer.currentPosition

    protected open fun onPlayheadUpdated(positionMs: Long) {}

    companion object {
        const val PLAYHEAD_UPDATE_INTERVAL_MS = 200L
    }
}

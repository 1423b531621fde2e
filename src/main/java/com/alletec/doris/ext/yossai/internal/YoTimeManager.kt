package com.alletec.doris.ext.yossai.internal

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.Timeline
import com.alletec.doris.ext.yossai.YoSsaiSessionAdapter
import com.alletec.doris.extension.AdvertExtension
import com.velnodex.admanagement.AdBreak
import com.velnodex.admanagement.Session
import java.util.Locale

/**
 * The time of a velnodex session ("yo time", ms on the session timeline) against the player's:
 * the same for VOD, the wall-clock time of the position for live streams. It knows the session's
 * linear breaks, so a seek over an unwatched break first plays that break and then goes on to the
 * position asked for (the pending snap seek).
 */
class YoTimeManager(private val extension: AdvertExtension) {

    /** A stretch of the session timeline: an ad break or the content between breaks. */
    class YoTimeFragment(
        @JvmField val startTimeMs: Long,
        @JvmField val endTimeMs: Long,
        @JvmField val isAd: Boolean,
    )

    private class Break(val startMs: Long, val endMs: Long, val active: Boolean)

    private val handler = Handler(Looper.getMainLooper())
    private val window = Timeline.Window()
    private var playbackMode = Session.PlaybackMode.NONE
    private var contentType = C.CONTENT_TYPE_OTHER
    private var sessionId: String? = null
    private var breaks: List<Break> = emptyList()
    private var updatedAtRealtimeMs = C.TIME_UNSET
    private var positionMs = 0L
    private var positionAtRealtimeMs = C.TIME_UNSET
    private var playing = false
    private var pendingSnapSeekMs = C.TIME_UNSET

    val sessionAdapter: YoSsaiSessionAdapter
        get() = extension.adapter as YoSsaiSessionAdapter

    fun setup(contentType: Int, playbackMode: Session.PlaybackMode) {
        this.contentType = contentType
        this.playbackMode = playbackMode
        breaks = emptyList()
        sessionId = null
        positionMs = 0
        positionAtRealtimeMs = C.TIME_UNSET
        pendingSnapSeekMs = C.TIME_UNSET
    }

    /** The session's breaks as of elapsedRealtime (C.TIME_UNSET when not from an update); null clears them. */
    fun setupWithSession(elapsedRealtimeMs: Long, session: Session?) {
        updatedAtRealtimeMs = elapsedRealtimeMs
        sessionId = session?.identifier
        if (session == null) {
            breaks = emptyList()
            pendingSnapSeekMs = C.TIME_UNSET
            return
        }
        updateWithSession(session)
    }

    /** Reads the breaks again (one may have been watched) and updates the ad session. */
    fun updateWithSession(session: Session?) {
        if (session == null) return
        breaks = session.getAdBreaks(AdBreak.BreakType.LINEAR)
            .map { Break(it.start, it.start + it.duration, it.isActive) }
            .sortedBy { it.startMs }
        sessionAdapter.updateBreaks(session)
    }

    fun getSessionId(): String? = sessionId

    fun getShortId(): String = sessionId?.take(8) ?: ""

    fun isDynamicUpdate(): Boolean =
        playbackMode == Session.PlaybackMode.LIVE || playbackMode == Session.PlaybackMode.DVRLIVE

    /** The position in yo time, run on from the last report while playing. */
    fun getCurrentPositionMs(): Long {
        if (!playing || positionAtRealtimeMs == C.TIME_UNSET) return positionMs
        return positionMs + (SystemClock.elapsedRealtime() - positionAtRealtimeMs)
    }

    /** The fragment holding timeMs; null when the session has no timeline yet. */
    fun getCurrentFragment(timeMs: Long): YoTimeFragment? {
        if (sessionId == null) return null
        var contentStartMs = 0L
        for (adBreak in breaks) {
            if (timeMs < adBreak.startMs) return YoTimeFragment(contentStartMs, adBreak.startMs, false)
            if (timeMs < adBreak.endMs) return YoTimeFragment(adBreak.startMs, adBreak.endMs, true)
            contentStartMs = adBreak.endMs
        }
        return YoTimeFragment(contentStartMs, Long.MAX_VALUE, false)
    }

    /** A player position (the seek bar's timeline) reported while playing. */
    fun onPositionChanged(timelinePositionMs: Long) {
        positionMs = scaleSeekbarToYoTimeMs(timelinePositionMs)
        positionAtRealtimeMs = SystemClock.elapsedRealtime()
    }

    fun onPlayerResumed() {
        positionAtRealtimeMs = SystemClock.elapsedRealtime()
        playing = true
    }

    fun onPlayerPaused() {
        positionMs = getCurrentPositionMs()
        playing = false
    }

    /** A break ended: a pending snap seek now goes on to where the viewer asked to go. */
    fun onAdvertBreakEnd() {
        val targetMs = pendingSnapSeekMs
        if (targetMs == C.TIME_UNSET) return
        handler.post {
            extension.exoPlayer.seekTo(getSeekPositionMs(targetMs))
            onPlayerDidSeek(true, targetMs)
        }
    }

    fun scaleSeekbarToYoTimeMs(positionMs: Long): Long = positionMs + liveOffsetMs()

    fun scaleYoTimeToTimelineMs(yoTimeMs: Long): Long = yoTimeMs - liveOffsetMs()

    /** The player position to seek to for a time in yo time. */
    fun getSeekPositionMs(yoTimeMs: Long): Long = scaleYoTimeToTimelineMs(yoTimeMs)

    /**
     * Where a seek to targetMs really goes. fromMs is the seek's origin: -1 for the start,
     * C.TIME_UNSET for the current position. Passing over (or landing in) unwatched breaks plays
     * the last of them first, and the target becomes the pending snap seek; landing inside a watched
     * break goes to its end. Live streams seek where asked.
     */
    fun onPlayerSeekTo(fromMs: Long, targetMs: Long): Long {
        if (isDynamicUpdate()) return targetMs
        val originMs = if (fromMs == C.TIME_UNSET) getCurrentPositionMs() else fromMs
        val snapBreak = breaks.lastOrNull { it.active && it.startMs > originMs && it.startMs <= targetMs }
            ?: breaks.firstOrNull { it.active && targetMs > it.startMs && targetMs < it.endMs }
        if (snapBreak != null) {
            pendingSnapSeekMs = if (targetMs >= snapBreak.endMs) targetMs else C.TIME_UNSET
            return snapBreak.startMs
        }
        pendingSnapSeekMs = C.TIME_UNSET
        val watched = breaks.firstOrNull { !it.active && targetMs > it.startMs && targetMs < it.endMs }
        return watched?.endMs ?: targetMs
    }

    /** The player went to yoTimeMs; a snapped seek is the pending one carried out. */
    fun onPlayerDidSeek(snappedSeek: Boolean, yoTimeMs: Long) {
        positionMs = yoTimeMs
        positionAtRealtimeMs = SystemClock.elapsedRealtime()
        if (snappedSeek) pendingSnapSeekMs = C.TIME_UNSET
    }

    fun getPendingSnapSeekMs(): Long = pendingSnapSeekMs

    /** The duration without a post-roll already watched: the content ends where it starts. */
    fun getPositionExcludeWatchedPostRoll(durationMs: Long): Long {
        if (durationMs == C.TIME_UNSET) return durationMs
        val postRoll = breaks.lastOrNull() ?: return durationMs
        val endsStream = scaleYoTimeToTimelineMs(postRoll.endMs) >= durationMs - POST_ROLL_TOLERANCE_MS
        return if (endsStream && !postRoll.active) scaleYoTimeToTimelineMs(postRoll.startMs) else durationMs
    }

    fun getTimelineString(): String = buildString {
        append("Timeline{").append(getShortId())
        append(String.format(Locale.ROOT, ", position %.3f", getCurrentPositionMs() / 1000f))
        if (pendingSnapSeekMs != C.TIME_UNSET) {
            append(String.format(Locale.ROOT, ", pending %.3f", pendingSnapSeekMs / 1000f))
        }
        if (updatedAtRealtimeMs != C.TIME_UNSET) append(", updated ").append(updatedAtRealtimeMs)
        breaks.joinTo(this, prefix = ", breaks [", postfix = "]") {
            String.format(Locale.ROOT, "%.3f-%.3f%s", it.startMs / 1000f, it.endMs / 1000f, if (it.active) "" else " watched")
        }
        append('}')
    }

    /** Live yo time is wall-clock time: the window's start is added to the position. */
    private fun liveOffsetMs(): Long {
        if (!isDynamicUpdate()) return 0
        val timeline = extension.exoPlayer.currentTimeline
        if (timeline.isEmpty) return 0
        val start = timeline.getWindow(extension.exoPlayer.currentMediaItemIndex, window).windowStartTimeMs
        return if (start == C.TIME_UNSET) 0 else start
    }

    private companion object {
        const val POST_ROLL_TOLERANCE_MS = 1_000L
    }
}

package com.alletec.doris.ext.imacsailive

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.C
import com.alletec.doris.extension.AdvertExtension

/**
 * Follows the SCTE-35 cue points of a live stream against the content's wall-clock position
 * (window start + position): a cue is prepared PREPARE_AHEAD_MS before its start (the ads load),
 * entered at its start (content switches to the ads) and exited once its length has run (from the
 * cue-in when known, else the planned duration), counted in real time from the enter since the
 * content is paused meanwhile. Played (3) and failed (4) cues are not entered again.
 */
class LiveCuePointManager(private val extension: AdvertExtension) {

    interface Listener {
        fun onCuePointPrepareEvent(cuePointId: String, startTimeUs: Long, durationUs: Long)
        fun onCuePointEnterEvent(cuePointId: String)
        fun onCuePointExitEvent(cuePointId: String)
    }

    private class CuePoint(val id: String, val startUs: Long, var plannedDurationUs: Long) {
        var endUs = C.TIME_UNSET
        var state = STATE_NEW
        var enteredAtRealtimeMs = C.TIME_UNSET
        var pausedAtRealtimeMs = C.TIME_UNSET

        val durationUs: Long
            get() = if (endUs != C.TIME_UNSET) endUs - startUs else plannedDurationUs

        /** Its ads would be over by then (a cue joined late or seeked past is not played). */
        fun isOverAt(wallUs: Long) = durationUs > 0 && wallUs >= startUs + durationUs
    }

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<Listener>()
    private val cuePoints = LinkedHashMap<String, CuePoint>()
    private var paused = false
    private val ticker = object : Runnable {
        override fun run() {
            advance()
            if (!paused && cuePoints.values.any { it.state < STATE_PLAYED }) {
                handler.postDelayed(this, TICK_MS)
            }
        }
    }

    fun addListener(listener: Listener) {
        listeners += listener
    }

    /** A cue-out: ads from presentationTimesUs (wall clock) for about plannedDurationUs. */
    fun startLiveAds(cuePointId: String, presentationTimesUs: Long, plannedDurationUs: Long) {
        val known = cuePoints[cuePointId]
        if (known != null) {
            if (plannedDurationUs > 0) known.plannedDurationUs = plannedDurationUs
        } else {
            cuePoints[cuePointId] = CuePoint(cuePointId, presentationTimesUs, plannedDurationUs)
        }
        mayAdvanceCuePointTimer()
    }

    /** A cue-in: the cue's ads end at presentationTimesUs (wall clock). */
    fun endLiveAds(cuePointId: String, presentationTimesUs: Long) {
        val cuePoint = cuePoints[cuePointId] ?: return
        cuePoint.endUs = presentationTimesUs
        mayAdvanceCuePointTimer()
    }

    fun updateCuePointState(cuePointId: String?, state: Int) {
        cuePoints[cuePointId ?: return]?.state = state
    }

    /** Runs the timer, unless paused or nothing is left to do. */
    fun mayAdvanceCuePointTimer() {
        handler.removeCallbacks(ticker)
        if (!paused) handler.post(ticker)
    }

    fun pause() {
        if (paused) return
        paused = true
        handler.removeCallbacks(ticker)
        val now = SystemClock.elapsedRealtime()
        cuePoints.values.filter { it.state == STATE_ENTERED }.forEach { it.pausedAtRealtimeMs = now }
    }

    fun resume() {
        if (!paused) return
        paused = false
        val now = SystemClock.elapsedRealtime()
        cuePoints.values.filter { it.pausedAtRealtimeMs != C.TIME_UNSET }.forEach {
            it.enteredAtRealtimeMs += now - it.pausedAtRealtimeMs
            it.pausedAtRealtimeMs = C.TIME_UNSET
        }
        mayAdvanceCuePointTimer()
    }

    /** A seek into a cue lands at the cue's end (position in the window). */
    fun adjustSeekPosition(positionMs: Long): Long {
        val windowStartMs = extension.exoDoris.windowStartTime
        if (windowStartMs == C.TIME_UNSET) return positionMs
        val wallUs = (windowStartMs + positionMs) * 1000
        val cuePoint = cuePoints.values.firstOrNull {
            it.durationUs > 0 && wallUs >= it.startUs && wallUs < it.startUs + it.durationUs
        } ?: return positionMs
        return (cuePoint.startUs + cuePoint.durationUs) / 1000 - windowStartMs
    }

    /** After a seek, cues not yet played start over. */
    fun resetAll() {
        cuePoints.values.filter { it.state < STATE_PLAYED }.forEach {
            it.state = STATE_NEW
            it.enteredAtRealtimeMs = C.TIME_UNSET
            it.pausedAtRealtimeMs = C.TIME_UNSET
        }
    }

    fun stop() {
        handler.removeCallbacks(ticker)
        cuePoints.clear()
        paused = false
    }

    fun release() {
        stop()
        listeners.clear()
    }

    private fun advance() {
        val windowStartMs = extension.exoDoris.windowStartTime
        val nowRealtimeMs = SystemClock.elapsedRealtime()
        for (cuePoint in cuePoints.values.toList()) {
            when (cuePoint.state) {
                STATE_NEW -> if (windowStartMs != C.TIME_UNSET) {
                    val wallMs = windowStartMs + extension.exoDoris.currentPosition
                    if (wallMs * 1000 >= cuePoint.startUs - PREPARE_AHEAD_MS * 1000 && !cuePoint.isOverAt(wallMs * 1000)) {
                        cuePoint.state = STATE_PREPARED
                        listeners.forEach { it.onCuePointPrepareEvent(cuePoint.id, cuePoint.startUs, cuePoint.durationUs) }
                    }
                }
                STATE_PREPARED -> if (windowStartMs != C.TIME_UNSET &&
                    (windowStartMs + extension.exoDoris.currentPosition) * 1000 >= cuePoint.startUs &&
                    !cuePoint.isOverAt((windowStartMs + extension.exoDoris.currentPosition) * 1000)
                ) {
                    cuePoint.state = STATE_ENTERED
                    cuePoint.enteredAtRealtimeMs = nowRealtimeMs
                    listeners.forEach { it.onCuePointEnterEvent(cuePoint.id) }
                }
                STATE_ENTERED -> if (cuePoint.durationUs > 0 &&
                    nowRealtimeMs - cuePoint.enteredAtRealtimeMs >= cuePoint.durationUs / 1000
                ) {
                    cuePoint.state = STATE_EXITED
                    listeners.forEach { it.onCuePointExitEvent(cuePoint.id) }
                }
                else -> Unit
            }
        }
    }

    private companion object {
        const val STATE_NEW = 0
        const val STATE_PREPARED = 1
        const val STATE_ENTERED = 2
        const val STATE_PLAYED = 3
        const val STATE_EXITED = 5
        const val PREPARE_AHEAD_MS = 5_000L
        const val TICK_MS = 200L
    }
}

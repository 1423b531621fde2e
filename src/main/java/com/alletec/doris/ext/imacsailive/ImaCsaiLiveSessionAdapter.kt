package com.alletec.doris.ext.imacsailive

import com.alletec.doris.common.ad.sdk.AdvertBreak
import com.alletec.doris.common.ad.sdk.AdvertBreakClip
import com.alletec.doris.common.ad.sdk.AdvertBuilders
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.DorisAdIndexInfo
import com.alletec.doris.extension.AdvertExtension
import com.alletec.doris.extension.ad.BaseAdapter

/**
 * Keeps the ad session of a live stream whose breaks come from SCTE-35 cues: a break per cue
 * (start and, once the cue-in is seen, its length), the ads the ad player loads into it, the ad
 * playing now, and the breaks already played (inactive). Breaks sit at their cue's wall-clock
 * time (ms), which stays put while the live window moves.
 */
class ImaCsaiLiveSessionAdapter(extension: AdvertExtension) : BaseAdapter(extension) {

    private val sessionManager get() = extension.sessionManager
    private val cueStartsMs = HashMap<String, Long>()

    fun onCuePointStart(cuePointId: String, startMs: Long) {
        if (cueStartsMs.containsKey(cuePointId)) return
        cueStartsMs[cuePointId] = startMs
        val breaks = sessionManager.session.advertBreaks.toMutableList()
        if (breaks.none { it.startMs == startMs }) {
            breaks += AdvertBuilders.BreakBuilder(0).setStartMs(startMs).build()
            breaks.sortBy { it.startMs }
        }
        publish(breaks)
    }

    fun onCuePointEnd(cuePointId: String, endMs: Long) {
        val startMs = cueStartsMs[cuePointId] ?: return
        edit(startMs) { it.setDurationMs((endMs - startMs).coerceAtLeast(0)) }
    }

    /** The break that started at the wall-clock time has been played. */
    fun onSwitchToContent(activeStartWallTimeMs: Long) {
        val breaks = sessionManager.session.advertBreaks
        breaks.firstOrNull { it.startMs == activeStartWallTimeMs }?.setActive(false)
        sessionManager.onAnalyticUpdate(null, null, breaks)
    }

    fun updateStateOnBreakEnd() {
        sessionManager.onAnalyticUpdate(null, null, sessionManager.session.advertBreaks)
    }

    /** An ad of the break at the wall-clock time started (the current ad) or ended. */
    fun updateStateOnAdStartEnd(started: Boolean, wallTimeMs: Long, indexInfo: DorisAdIndexInfo?) {
        val breaks = sessionManager.session.advertBreaks
        val advertBreak = breaks.firstOrNull { it.startMs == wallTimeMs }
        val clip = indexInfo?.let { advertBreak?.adverts?.getOrNull(it.adIndexInBreak) }
        if (started && advertBreak != null) {
            sessionManager.onAnalyticUpdate(clip, advertBreak, breaks)
        } else {
            sessionManager.onAnalyticUpdate(null, advertBreak, breaks)
        }
    }

    /** The ad player loaded an ad for the break at the wall-clock time: it joins the break. */
    fun updateStateOnAdLoaded(wallTimeMs: Long, adLoaded: DorisAdEvent.AdLoaded) {
        val adId = adLoaded.adIds?.adId
        edit(wallTimeMs) { builder ->
            val existing = builder.build().adverts
            if (adId == null || existing.none { it?.adId == adId }) {
                builder.appendBreakClip(
                    AdvertBuilders.BreakClipBuilder()
                        .setAdId(adId)
                        .setSequence(existing.size + 1)
                        .setBreakMs(wallTimeMs),
                )
            }
            builder
        }
    }

    private fun edit(wallTimeMs: Long, change: (AdvertBuilders.BreakBuilder) -> AdvertBuilders.BreakBuilder) {
        val breaks = sessionManager.session.advertBreaks.toMutableList()
        val index = breaks.indexOfFirst { it.startMs == wallTimeMs }
        if (index < 0) return
        breaks[index] = change(AdvertBuilders.BreakBuilder(breaks[index])).build()
        publish(breaks)
    }

    private fun publish(breaks: List<AdvertBreak>) {
        val session = sessionManager.session
        val currentBreak = session.currentBreak?.let { current -> breaks.firstOrNull { it.startMs == current.startMs } }
        val currentAdvert: AdvertBreakClip? = session.currentAdvert?.let { ad -> currentBreak?.adverts?.firstOrNull { it?.adId == ad.adId } }
        sessionManager.onAnalyticUpdate(currentAdvert, currentBreak, breaks.toTypedArray())
    }
}

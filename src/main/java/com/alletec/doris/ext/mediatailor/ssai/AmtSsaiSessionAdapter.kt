/*
 * Turns MediaTailor's per-ad callbacks into the shared ad session held by
 * extension.sessionManager. Each update copies session.advertBreaks into a new list, changes the
 * copy, and passes it to onAnalyticUpdate with the current clip and break, or with nulls. Breaks
 * are matched only by exact start in ms, and ads within a break by availAdIndex. As a result,
 * onAdStart finds an ad only after onNewAd has built its break. Non-linear ads are stored apart
 * from breaks and announced as their own event.
 */
package com.alletec.doris.ext.mediatailor.ssai

import com.alletec.doris.common.ad.sdk.AdvertBreak
import com.alletec.doris.common.ad.sdk.AdvertBreakClip
import com.alletec.doris.common.ad.sdk.AdvertBuilders
import com.alletec.doris.common.ad.sdk.AdvertNonLinearClip
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.extension.AdvertExtension
import com.alletec.doris.extension.ad.BaseAdapter
import com.amazon.mediatailorsdk.AdData
import com.amazon.mediatailorsdk.NonLinearAdsData

/**
 * Keeps the ad session of a MediaTailor stream: each avail is a break keyed by its start on the
 * stream (ms), holding its ads in avail order; the playing ad and break follow the ad start/end
 * callbacks, and a break whose last ad ended is marked watched (inactive).
 */
class AmtSsaiSessionAdapter(extension: AdvertExtension) : BaseAdapter(extension) {

    /**
     * A getter, so each use reads the manager's session as it is at that moment.
     */
    private val session get() = extension.sessionManager.session

    /**
     * Clears the non-linear ads and publishes an empty break list with nothing playing.
     */
    fun onSessionPrepared() {
        session.nonLinearAdverts = emptyList()
        extension.sessionManager.onAnalyticUpdate(null, null, emptyArray())
    }

    fun onNewAd(ad: AdData) {
        val breaks = session.advertBreaks.toMutableList()
        val startMs = ExoDorisAmtSsaiUtil.getTimeMs(ad.availStart)
        // An avail already seen is found by its exact start. An unseen one gets a builder sized by
        // availAdCount.
        val index = breaks.indexOfFirst { it.startMs == startMs }
        val builder = if (index >= 0) AdvertBuilders.BreakBuilder(breaks[index]) else AdvertBuilders.BreakBuilder(ad.availAdCount)
        // sequence counts from 1 while availAdIndex counts from 0: the third ad, at index 2, gets
        // sequence 3.
        val clip = AdvertBuilders.BreakClipBuilder()
            .setAdId(ad.adId)
            .setSequence(ad.availAdIndex + 1)
            .setBreakMs(startMs)
            .setStartInBreakMs(ExoDorisAmtSsaiUtil.getTimeMs(ad.inAvailStartOffset))
            .setDurationMs(ExoDorisAmtSsaiUtil.getTimeMs(ad.duration))
            .setSkipOffsetMs(ExoDorisAmtSsaiUtil.getTimeMs(ad.skipOffset))
        val advertBreak = builder
            .setBreakClip(ad.availAdIndex, clip)
            .setStartMs(startMs)
            .setDurationMs(ExoDorisAmtSsaiUtil.getTimeMs(ad.availDuration))
            .build()
        // The click-through is set on the built break's clip at the same index, after build, and
        // is null when the ad has none.
        advertBreak.adverts[ad.availAdIndex].clickThrough =
            ad.videoClickThrough?.let { AdvertBreakClip.ClickThrough(it, null, null) }
        // The break is replaced or appended, then the list is sorted by start, so an avail
        // announced late still lands before later ones.
        if (index >= 0) breaks[index] = advertBreak else breaks += advertBreak
        breaks.sortBy { it.startMs }
        // The playing ad is looked up again in the new list by its break start and sequence - 1,
        // so the current pointer moves to the rebuilt clip. With no ad playing, both are null.
        publish(session.currentAdvert?.let { find(breaks, it.breakMs, it.sequence - 1) }, breaks)
    }

    fun onAdStart(ad: AdData) {
        val breaks = session.advertBreaks.toMutableList()
        // If onNewAd never registered this avail, or the index is outside its adverts, the current
        // clip and break are published as null.
        publish(find(breaks, ExoDorisAmtSsaiUtil.getTimeMs(ad.availStart), ad.availAdIndex), breaks)
    }

    /** After the last ad of an avail the break is watched, and a seek over it no longer plays it. */
    fun onAdEnd(ad: AdData) {
        val breaks = session.advertBreaks.toMutableList()
        val startMs = ExoDorisAmtSsaiUtil.getTimeMs(ad.availStart)
        val advertBreak = breaks.firstOrNull { it.startMs == startMs }
        // Only the avail's last ad (index 2 of count 3) deactivates the break and publishes no
        // current break. Any earlier ad keeps the break current with no current clip, and that
        // break is null if no break starts there.
        if (advertBreak != null && ad.availAdIndex + 1 >= ad.availAdCount) {
            advertBreak.setActive(false)
            extension.sessionManager.onAnalyticUpdate(null, null, breaks.toTypedArray())
        } else {
            extension.sessionManager.onAnalyticUpdate(null, advertBreak, breaks.toTypedArray())
        }
    }

    fun onNewNonLinearAds(data: NonLinearAdsData) {
        val clips = data.nonLinearAdList.map {
            // Every non-linear clip gets 0 for the two values after its id.
            AdvertNonLinearClip(it.adId, 0, 0, it.staticResource, it.clickThrough, it.width, it.height)
        }
        session.nonLinearAdverts = clips
        extension.dispatchAdEvent(DorisAdEvent.AdNonLinearClipsChanged(clips))
    }

    /**
     * Returns null when no break starts at breakStartMs or adIndex is outside that break's
     * adverts.
     */
    private fun find(breaks: List<AdvertBreak>, breakStartMs: Long, adIndex: Int): Pair<AdvertBreakClip, AdvertBreak>? {
        val advertBreak = breaks.firstOrNull { it.startMs == breakStartMs } ?: return null
        val clip = advertBreak.adverts.getOrNull(adIndex) ?: return null
        return clip to advertBreak
    }

    private fun publish(current: Pair<AdvertBreakClip, AdvertBreak>?, breaks: List<AdvertBreak>) {
        extension.sessionManager.onAnalyticUpdate(current?.first, current?.second, breaks.toTypedArray())
    }
}

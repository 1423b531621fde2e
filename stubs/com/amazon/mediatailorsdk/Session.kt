// Stand-in for the MediaTailor SDK's Session (the SDK is not served). It reads the avails of its
// tracking URL (MediaTailor's tracking JSON: avails[] with startTimeInSeconds, durationInSeconds,
// ads[] (adId, startTimeInSeconds, durationInSeconds, skipOffset, videoClickThrough,
// trackingEvents[], companionAds[], extensions[]) and nonLinearAdsList[]) and follows the
// playhead it is given (onPlayheadUpdate, seconds on the stream's timeline): observers hear when
// ads load, start, progress, reach quartiles and end. In CLIENT reporting mode it also calls the
// ads' beacon URLs; in SERVER mode the service does that. Observers are called on the main thread.
package com.amazon.mediatailorsdk

import com.amazon.mediatailorsdk.logs.LogLevel
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class Session internal constructor(
    val playbackUrl: String?,
    val trackingUrl: String,
    private val features: SessionFeatures,
) {
    private val observers = CopyOnWriteArrayList<AdObserver>()
    private val uiListeners = CopyOnWriteArrayList<Pair<SessionUiEvent, (SessionUiEvent, SessionUiEventData) -> Unit>>()
    private val ads = mutableListOf<AdData>()
    private var currentAd: AdData? = null
    private var quartilesRaised = 0
    private var requestedAtMs = 0L

    fun addAdObserver(observer: AdObserver) {
        if (!observers.contains(observer)) observers.add(observer)
    }

    fun removeAdObserver(observer: AdObserver) {
        observers.remove(observer)
    }

    fun addUiEventListener(event: SessionUiEvent, listener: (SessionUiEvent, SessionUiEventData) -> Unit) {
        uiListeners.add(event to listener)
    }

    fun removeUiEventListener(event: SessionUiEvent, listener: (SessionUiEvent, SessionUiEventData) -> Unit) {
        uiListeners.removeAll { it.first == event && it.second == listener }
    }

    /** Every ad known so far, on the main thread. */
    fun getAllAds(callback: (SessionAdInfo?) -> Unit) {
        val snapshot = synchronized(ads) { ads.toList() }
        MediaTailor.mainHandler.post { callback(SessionAdInfo(snapshot)) }
    }

    /** Reads the tracking URL again; new ads are reported, then AD_TRACKING_INFO_RESPONSE. */
    fun updateAdTrackingInfo() {
        requestedAtMs = System.currentTimeMillis()
        Thread({
            var error: String? = null
            val newAds = mutableListOf<AdData>()
            val nonLinear = mutableListOf<NonLinearAdsData>()
            try {
                val (status, body) = MediaTailor.http(trackingUrl)
                if (status !in 200..299) {
                    error = "tracking answered HTTP $status"
                } else {
                    val avails = JSONObject(body).optJSONArray("avails")
                    for (i in 0 until (avails?.length() ?: 0)) {
                        val avail = avails!!.getJSONObject(i)
                        val adList = avail.optJSONArray("ads")
                        val count = adList?.length() ?: 0
                        for (j in 0 until count) {
                            val ad = AdData.read(adList!!.getJSONObject(j), avail, j, count)
                            synchronized(ads) {
                                if (ads.none { it.adId == ad.adId && it.start == ad.start }) {
                                    ads.add(ad)
                                    newAds.add(ad)
                                }
                            }
                        }
                        val nonLinearList = avail.optJSONArray("nonLinearAdsList")
                        for (j in 0 until (nonLinearList?.length() ?: 0)) {
                            nonLinear.add(NonLinearAdsData.read(nonLinearList!!.getJSONObject(j)))
                        }
                    }
                    synchronized(ads) { ads.sortBy { it.start } }
                }
            } catch (e: Exception) {
                error = e.message ?: e.toString()
            }
            error?.let { MediaTailor.log(LogLevel.ERROR, "tracking info not read: $it") }
            MediaTailor.mainHandler.post {
                newAds.forEach { ad -> observers.forEach { it.onNewAd(ad, false) } }
                nonLinear.forEach { data -> observers.forEach { it.onNewNonLinearAds(data) } }
                val data = SessionUiEventData(SessionUiEvent.AD_TRACKING_INFO_RESPONSE, error)
                uiListeners.filter { it.first == SessionUiEvent.AD_TRACKING_INFO_RESPONSE }
                    .forEach { it.second(SessionUiEvent.AD_TRACKING_INFO_RESPONSE, data) }
            }
        }, "mediatailor-tracking").apply { isDaemon = true }.start()
    }

    /** Call on the main thread with the player's position in seconds. */
    fun onPlayheadUpdate(playheadSec: Double) {
        val target = synchronized(ads) { ads.firstOrNull { playheadSec >= it.start && playheadSec < it.start + it.duration } }
        val current = currentAd
        if (current != null && current !== target) {
            val end = current.start + current.duration
            if (playheadSec >= end && playheadSec - end <= END_TOLERANCE_SEC) {
                raise(current, AdTrackingEvent.COMPLETE, "complete")
            }
            currentAd = null
            observers.forEach { it.onAdEnd(current) }
        }
        if (target != null && currentAd !== target) {
            currentAd = target
            quartilesRaised = 0
            target.playCount++
            observers.forEach { it.onAdLoad(target) }
            raise(target, AdTrackingEvent.LOADED, "loaded")
            val sinceRequest = (System.currentTimeMillis() - requestedAtMs) / 1000.0
            observers.forEach { it.onAdStart(target, sinceRequest, 0.0) }
            raise(target, AdTrackingEvent.IMPRESSION, "impression")
            raise(target, AdTrackingEvent.START, "start")
        }
        val ad = currentAd ?: return
        val position = playheadSec - ad.start
        observers.forEach { it.onAdProgress(ad, position, (ad.duration - position).coerceAtLeast(0.0)) }
        while (quartilesRaised < QUARTILES.size && ad.duration > 0 && position / ad.duration >= (quartilesRaised + 1) * 0.25) {
            val (event, name) = QUARTILES[quartilesRaised]
            raise(ad, event, name)
            quartilesRaised++
        }
    }

    fun onAdClickthrough() {
        val ad = currentAd ?: return
        sendBeacons(ad, "clickTracking")
        observers.forEach { it.onAdClick(ad) }
    }

    fun onAdSkip() {
        val ad = currentAd ?: return
        sendBeacons(ad, "skip")
    }

    private fun raise(ad: AdData, event: AdTrackingEvent, eventType: String) {
        observers.forEach { it.onAdTrackingEvent(ad, event) }
        sendBeacons(ad, eventType)
    }

    private fun sendBeacons(ad: AdData, eventType: String) {
        if (features.reportingMode != SessionReportingMode.CLIENT) return
        val urls = ad.beacons(eventType)
        val trackingEvent = ad.trackingEvents.firstOrNull { it.eventType.equals(eventType, ignoreCase = true) } ?: return
        Thread({
            urls.forEach { url ->
                val code = try {
                    MediaTailor.http(url).first
                } catch (e: Exception) {
                    -1
                }
                MediaTailor.mainHandler.post { observers.forEach { it.onAdBeaconResponse(ad, trackingEvent, url, code) } }
            }
        }, "mediatailor-beacons").apply { isDaemon = true }.start()
    }

    private companion object {
        const val END_TOLERANCE_SEC = 2.0
        val QUARTILES = listOf(
            AdTrackingEvent.FIRST_QUARTILE to "firstQuartile",
            AdTrackingEvent.MID_POINT to "midpoint",
            AdTrackingEvent.THIRD_QUARTILE to "thirdQuartile",
        )
    }
}

/*
 * Extension functions that turn an AdvertSession and its current AdvertInfo into the DorisAdEvent
 * objects the player reports. Session-level functions read currentAdInfo and delegate to the
 * AdvertInfo variants. Those variants accept a null receiver and then build events whose ids,
 * index and ad info are null. Only progress needs a present AdvertInfo, so its session-level
 * function returns null instead. Progress combines the advert's own position with break-wide
 * figures derived from every advert duration in the break.
 */
package com.alletec.doris.internal

import com.alletec.doris.common.ad.format.resolveBreakDurationMs
import com.alletec.doris.common.ad.format.resolveBreakProgressMs
import com.alletec.doris.common.ad.sdk.AdvertSession
import com.alletec.doris.entity.AdProvider
import com.alletec.doris.entity.AdType
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.DorisAdIds
import com.alletec.doris.entity.DorisAdIndexInfo
import com.alletec.doris.entity.DorisAdInfo
import com.alletec.doris.entity.DorisAdMarkers
import com.alletec.doris.entity.DorisAdOverlayInfo
import com.alletec.doris.entity.DorisAdProgress

internal fun AdvertSession.toAdMarkersChanged(adMarkers: DorisAdMarkers): DorisAdEvent.AdMarkersChanged {
    val adMarkerChanged = DorisAdEvent.AdMarkersChanged(adMarkers)
    // Marker events are tagged with the session id as their stream id; no other function here sets
    // a stream id.
    adMarkerChanged.streamId = sessionId
    return adMarkerChanged
}

internal fun AdvertSession.toAdNonLinearChanged(): DorisAdEvent.AdNonLinearClipsChanged {
    return DorisAdEvent.AdNonLinearClipsChanged(nonLinearAdverts)
}

internal fun AdvertSession.toAdBreakStarted(): DorisAdEvent.AdBreakStarted {
    return currentAdInfo.toAdBreakStarted()
}

internal fun AdvertSession.toAdBreakEnded(): DorisAdEvent.AdBreakEnded {
    return currentAdInfo.toAdBreakEnded()
}

internal fun AdvertSession.toAdStarted(
    adType: AdType?,
    adProvider: AdProvider
): DorisAdEvent.AdStarted {
    return currentAdInfo.toAdStarted(adType, adProvider)
}

internal fun AdvertSession.toAdProgress(positionMs: Long): DorisAdEvent.AdProgress? {
    // With no current ad, no progress event is made at all rather than one with empty fields.
    return currentAdInfo?.toAdProgress(positionMs)
}

internal fun AdvertSession.toAdFirstQuartile(): DorisAdEvent.AdFirstQuartile {
    return currentAdInfo.toAdFirstQuartile()
}

internal fun AdvertSession.toAdMidpoint(): DorisAdEvent.AdMidpoint {
    return currentAdInfo.toAdMidpoint()
}

internal fun AdvertSession.toAdThirdQuartile(): DorisAdEvent.AdThirdQuartile {
    return currentAdInfo.toAdThirdQuartile()
}

internal fun AdvertSession.toAdEnded(): DorisAdEvent.AdEnded {
    return currentAdInfo.toAdEnded()
}

internal fun AdvertSession.toAdError(error: Exception): DorisAdEvent.Error {
    return currentAdInfo.toAdError(error)
}

/**
 * Every event built from AdvertInfo gets its ids through createDorisAdIds, so a missing info or
 * advert yields null ids instead of an exception.
 */
internal fun AdvertSession.AdvertInfo?.toAdBreakStarted(): DorisAdEvent.AdBreakStarted {
    return DorisAdEvent.AdBreakStarted(createDorisAdIds(), null)
}

internal fun AdvertSession.AdvertInfo?.toAdBreakEnded(): DorisAdEvent.AdBreakEnded {
    return DorisAdEvent.AdBreakEnded(createDorisAdIds())
}

internal fun AdvertSession.AdvertInfo?.toAdStarted(
    adType: AdType?,
    adProvider: AdProvider
): DorisAdEvent.AdStarted {
    return DorisAdEvent.AdStarted(createDorisAdInfo(adType, adProvider))
}

internal fun AdvertSession.AdvertInfo.toAdProgress(positionMs: Long): DorisAdEvent.AdProgress {
    return DorisAdEvent.AdProgress(createAdProgress(positionMs))
}

internal fun AdvertSession.AdvertInfo?.toAdFirstQuartile(): DorisAdEvent.AdFirstQuartile {
    return DorisAdEvent.AdFirstQuartile(createDorisAdIds())
}

internal fun AdvertSession.AdvertInfo?.toAdMidpoint(): DorisAdEvent.AdMidpoint {
    return DorisAdEvent.AdMidpoint(createDorisAdIds())
}

internal fun AdvertSession.AdvertInfo?.toAdThirdQuartile(): DorisAdEvent.AdThirdQuartile {
    return DorisAdEvent.AdThirdQuartile(createDorisAdIds())
}

internal fun AdvertSession.AdvertInfo?.toAdEnded(): DorisAdEvent.AdEnded {
    // Besides ids, the ended event carries the ad's index and count within its break, or null when
    // there is no info.
    return DorisAdEvent.AdEnded(createDorisAdIds(), createDorisAdIndexInfo())
}

internal fun AdvertSession.AdvertInfo?.toAdError(error: Exception): DorisAdEvent.Error {
    return DorisAdEvent.Error(error, createDorisAdIds())
}

internal fun AdvertSession.AdvertInfo?.createDorisAdIndexInfo(): DorisAdIndexInfo? {
    if (this == null) {
        return null
    }
    return DorisAdIndexInfo(adIndexInBreak, adCountInBreak)
}

internal fun AdvertSession.AdvertInfo?.createDorisAdIds(): DorisAdIds? {
    // Only the advert id is filled; the other two id fields stay null.
    return this?.advert?.let { DorisAdIds(it.adId, null, null) }
}

internal fun AdvertSession.AdvertInfo?.createDorisAdOverlayInfo(): DorisAdOverlayInfo? {
    // Bundles skip offset, click-through URL and index in break; null when there is no advert, and
    // the URL is null when the advert has no click-through.
    return this?.advert?.let {
        val dorisAdOverlayInfo = DorisAdOverlayInfo(
            it.skipOffsetMs,
            it.clickThrough?.clickThroughUrl,
            createDorisAdIndexInfo()
        )
        dorisAdOverlayInfo
    }
}

internal fun AdvertSession.AdvertInfo?.createDorisAdInfo(
    adType: AdType?,
    adProvider: AdProvider
): DorisAdInfo? {
    // Only ad type, provider, ids, duration and overlay info are set; the remaining fields are
    // passed as null.
    return this?.advert?.let {
        DorisAdInfo(
            adType,
            adProvider,
            createDorisAdIds(),
            null,
            null,
            it.durationMs,
            null,
            null,
            null,
            createDorisAdOverlayInfo()
        )
    }
}

internal fun AdvertSession.AdvertInfo.createAdProgress(positionMs: Long): DorisAdProgress {
    // One duration per advert, in break order; for example, a break of a 15,000 ms and a 30,000 ms
    // advert gives [15000, 30000].
    val advertDurations = LongArray(adBreak.adverts.size){ adBreak.adverts[it].durationMs }
    val adProgress =  DorisAdProgress(
        positionMs = positionMs,
        durationMs = advert.durationMs,
        breakPositionMs = resolveBreakProgressMs(
            positionMs,
            advertDurations,
            adIndexInBreak
        ),
        breakDurationMs = resolveBreakDurationMs(
            advertDurations,
            adBreak.durationMs
        )
    )
    return adProgress
}

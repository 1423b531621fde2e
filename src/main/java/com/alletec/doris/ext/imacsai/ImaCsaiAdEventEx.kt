/*
 * Maps IMA AdEvents onto the matching DorisAdEvent types, carrying the ad's ids (ad id, creative
 * id, first universal ad id value) and, for start and end, its position in the pod. A null event,
 * or an event without an ad, yields null ids instead of failing. The error mappings accept a null
 * event for errors raised outside any ad.
 */
@file:JvmName("ImaCsaiAdEventExKt")

package com.alletec.doris.ext.imacsai

import com.alletec.doris.entity.AdProvider
import com.alletec.doris.entity.AdType
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.DorisAdIds
import com.alletec.doris.entity.DorisAdIndexInfo
import com.alletec.doris.entity.DorisAdInfo
import com.alletec.doris.entity.DorisAdOverlayInfo
import com.alletec.doris.utils.DateTimeUtils
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent

// IMA client-side ad events as DorisAdEvents. The extension stamps the ad type on dispatch.

private fun Ad.toAdIds(): DorisAdIds =
    DorisAdIds(adId, creativeId, universalAdIds?.firstOrNull()?.adIdValue)

/**
 * Null when the event or its ad is missing, so every mapping below still yields an event.
 */
private fun AdEvent?.adIds(): DorisAdIds? = this?.ad?.toAdIds()

/** Position of the ad in its pod (0-based) and the pod's size, when IMA knows them. */
private fun Ad.toIndexInfo(): DorisAdIndexInfo? =
    adPodInfo?.let { DorisAdIndexInfo(it.adPosition - 1, it.totalAds) }

fun AdEvent.toAdLoaded(): DorisAdEvent = DorisAdEvent.AdLoaded(adIds())

fun AdEvent.toAdPaused(): DorisAdEvent = DorisAdEvent.AdPaused(adIds())

fun AdEvent.toAdResumed(): DorisAdEvent = DorisAdEvent.AdResumed(adIds())

fun AdEvent.toAdFirstQuartile(): DorisAdEvent = DorisAdEvent.AdFirstQuartile(adIds())

fun AdEvent.toAdMidpoint(): DorisAdEvent = DorisAdEvent.AdMidpoint(adIds())

fun AdEvent.toAdThirdQuartile(): DorisAdEvent = DorisAdEvent.AdThirdQuartile(adIds())

fun AdEvent.toAdSkipped(): DorisAdEvent = DorisAdEvent.AdSkipped(adIds())

fun AdEvent.toAdClicked(): DorisAdEvent = DorisAdEvent.AdClicked(adIds())

fun AdEvent.toAdTapped(): DorisAdEvent = DorisAdEvent.AdTapped(adIds())

fun AdEvent.toAdBreakStarted(): DorisAdEvent = DorisAdEvent.AdBreakStarted(adIds())

fun AdEvent.toAdBreakEnded(): DorisAdEvent = DorisAdEvent.AdBreakEnded(adIds())

/** The ad's details; a skip offset below zero means the ad cannot be skipped. */
fun AdEvent.toAdStarted(): DorisAdEvent {
    // An event without an ad still yields AdStarted, only with no info.
    val ad = ad ?: return DorisAdEvent.AdStarted(null)
    val skipOffsetMs = if (ad.isSkippable) DateTimeUtils.secToMs(ad.skipTimeOffset) else -1L
    // adType is fixed to IMA_CSAI here; the DAI extension copies the info with its own type. IMA's
    // adPosition is 1-based, so the second ad of a three-ad pod gives index 1 and size 3.
    return DorisAdEvent.AdStarted(
        DorisAdInfo(
            adType = AdType.IMA_CSAI,
            adProvider = AdProvider.IMA,
            adIds = ad.toAdIds(),
            title = ad.title,
            description = ad.description,
            durationMs = DateTimeUtils.secToMs(ad.duration),
            adSystem = ad.adSystem,
            advertiserName = ad.advertiserName,
            clickThroughUrl = null,
            overlayInfo = DorisAdOverlayInfo(skipOffsetMs, null, ad.toIndexInfo()),
        ),
    )
}

/**
 * Null-safe on the event and on its ad; the pod index lets listeners tell which ad of the break
 * ended.
 */
fun AdEvent?.toAdEnded(): DorisAdEvent = DorisAdEvent.AdEnded(adIds(), this?.ad?.toIndexInfo())

/**
 * Both overloads take a nullable receiver, so a caller with no current event passes null, as the
 * DAI extension does.
 */
fun AdEvent?.toAdError(exception: Exception): DorisAdEvent = DorisAdEvent.Error(exception, adIds())

fun AdEvent?.toAdError(adError: AdError): DorisAdEvent = DorisAdEvent.Error(adError, adIds())

/**
 * Used for IMA event types that have no mapping.
 */
fun newUnknownEvent(): DorisAdEvent = DorisAdEvent.Unknown()

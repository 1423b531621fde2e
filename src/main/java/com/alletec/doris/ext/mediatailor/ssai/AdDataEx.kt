/*
 * Turns MediaTailor AdData and VAST icons into the player's DorisAdEvent and ad choices types.
 * Each AdData extension builds one event whose ids hold only the ad id. Builders that take a
 * session stamp its id as the stream id, while the others leave streamId as the event constructs
 * it. A nullable receiver yields null ids instead of failing.
 */
@file:JvmName("AdDataExKt")

package com.alletec.doris.ext.mediatailor.ssai

import com.alletec.doris.common.ad.sdk.AdvertBreakClip
import com.alletec.doris.common.ad.sdk.AdvertSession
import com.alletec.doris.entity.AdProvider
import com.alletec.doris.entity.AdType
import com.alletec.doris.entity.DorisAdChoicesInfo
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.DorisAdIds
import com.alletec.doris.entity.DorisAdIndexInfo
import com.alletec.doris.entity.DorisAdInfo
import com.alletec.doris.entity.DorisAdOverlayInfo
import com.amazon.mediatailorsdk.AdData

// MediaTailor ads as DorisAdEvents. Events tied to a session carry its id as the stream id.

private fun AdData?.adIds(): DorisAdIds? = this?.let { DorisAdIds(it.adId, null, null) }

/**
 * The ad's place in its avail (availAdIndex, counted from 0, as the session adapter also uses it)
 * and the avail's ad count.
 */
private fun AdData.indexInfo() = DorisAdIndexInfo(availAdIndex, availAdCount)

/**
 * Sets streamId in place and returns the same event; a null session sets it to null.
 */
private fun <T : DorisAdEvent> T.inSession(session: AdvertSession?): T = apply { streamId = session?.sessionId }

fun AdData.toAdLoaded(session: AdvertSession?): DorisAdEvent.AdLoaded =
    DorisAdEvent.AdLoaded(adIds()).inSession(session)

fun AdData.toAdBreakStarted(session: AdvertSession?): DorisAdEvent =
    DorisAdEvent.AdBreakStarted(adIds()).inSession(session)

/** The ad's details; a skip offset below zero means the ad cannot be skipped. */
fun AdData.toAdStarted(session: AdvertSession?): DorisAdEvent.AdStarted {
    val skipOffsetMs = ExoDorisAmtSsaiUtil.getTimeMs(skipOffset)
    // AdData carries no title, description, ad system or advertiser, so those stay null. The
    // click-through URL goes both on the info and on the overlay, together with the index info.
    return DorisAdEvent.AdStarted(
        DorisAdInfo(
            adType = AdType.AMT_SSAI,
            adProvider = AdProvider.MEDIA_TAILOR,
            adIds = adIds(),
            title = null,
            description = null,
            durationMs = ExoDorisAmtSsaiUtil.getTimeMs(duration),
            adSystem = null,
            advertiserName = null,
            clickThroughUrl = videoClickThrough,
            overlayInfo = DorisAdOverlayInfo(skipOffsetMs, videoClickThrough, indexInfo()),
        ),
    ).inSession(session)
}

/**
 * With a null ad, both the ids and the index info are null. This and the later builders take no
 * session, so they never set streamId.
 */
fun AdData?.toAdEnded(): DorisAdEvent.AdEnded = DorisAdEvent.AdEnded(adIds(), this?.indexInfo())

fun AdData?.toAdBreakEnded(): DorisAdEvent.AdBreakEnded = DorisAdEvent.AdBreakEnded(adIds())

/**
 * Quartile events need a non-null ad, unlike the end, pause, resume, click, skip and tap builders.
 */
fun AdData.toAdFirstQuartile(): DorisAdEvent.AdFirstQuartile = DorisAdEvent.AdFirstQuartile(adIds())

fun AdData.toAdMidpoint(): DorisAdEvent.AdMidpoint = DorisAdEvent.AdMidpoint(adIds())

fun AdData.toAdThirdQuartile(): DorisAdEvent.AdThirdQuartile = DorisAdEvent.AdThirdQuartile(adIds())

fun AdData?.toAdResumed(): DorisAdEvent = DorisAdEvent.AdResumed(adIds())

fun AdData?.toAdPaused(): DorisAdEvent = DorisAdEvent.AdPaused(adIds())

fun AdData?.toAdClicked(): DorisAdEvent.AdClicked = DorisAdEvent.AdClicked(adIds())

fun AdData?.toAdSkipped(): DorisAdEvent.AdSkipped = DorisAdEvent.AdSkipped(adIds())

fun AdData?.toAdTapped(): DorisAdEvent.AdTapped = DorisAdEvent.AdTapped(adIds())

/** What to show for a tapped ad choices icon where no browser opens: its fallback image. */
fun AdvertBreakClip.VastIcon.toAdChoicesInfo(): DorisAdChoicesInfo = DorisAdChoicesInfo(
    clickFallbackImage?.resourceUrl,
    clickFallbackImage?.altText ?: altText,
    clickThrough?.clickThroughUrl,
    clickFallbackImage?.width ?: 0,
    clickFallbackImage?.height ?: 0,
)

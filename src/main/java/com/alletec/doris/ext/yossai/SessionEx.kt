/*
 * Maps the velnodex session's current advert into DorisAdEvents for the player's listeners. Every
 * builder accepts a null Session. With no session or no current advert, the ids are null and the
 * stream id is the session's identifier or null. AdStarted and AdEnded add the advert's index
 * within the current break. Ad choices reuse the MediaTailor conversion.
 */
@file:JvmName("SessionExKt")

package com.alletec.doris.ext.yossai

import com.alletec.doris.common.ad.sdk.AdvertBreakClip
import com.alletec.doris.entity.AdProvider
import com.alletec.doris.entity.AdType
import com.alletec.doris.entity.DorisAdChoicesInfo
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.DorisAdIds
import com.alletec.doris.entity.DorisAdIndexInfo
import com.alletec.doris.entity.DorisAdInfo
import com.alletec.doris.entity.DorisAdOverlayInfo
import com.alletec.doris.ext.mediatailor.ssai.toAdChoicesInfo
import com.velnodex.admanagement.Advert
import com.velnodex.admanagement.Session

// The velnodex session's current advert as DorisAdEvents; events carry the session id as the
// stream id.

private fun Session?.advert(): Advert? = this?.currentAdvert

/**
 * Only the advert identifier is set; the other two ids stay null.
 */
private fun Session?.adIds(): DorisAdIds? = advert()?.let { DorisAdIds(it.identifier, null, null) }

/**
 * Mutates the given event and returns it, so each builder stays a single expression.
 */
private fun <T : DorisAdEvent> T.inSession(session: Session?): T = apply { streamId = session?.identifier }

/** The advert's place in its break (from 0) and the break's size. */
private fun Session.indexInfo(advert: Advert): DorisAdIndexInfo? =
    currentAdBreak?.adverts?.let { DorisAdIndexInfo(advert.sequence - 1, it.size) }

fun Session?.toAdResumed(): DorisAdEvent = DorisAdEvent.AdResumed(adIds()).inSession(this)

fun Session?.toAdPaused(): DorisAdEvent = DorisAdEvent.AdPaused(adIds()).inSession(this)

fun Session?.toAdBreakStarted(): DorisAdEvent = DorisAdEvent.AdBreakStarted(adIds()).inSession(this)

fun Session?.toAdBreakEnded(): DorisAdEvent = DorisAdEvent.AdBreakEnded(adIds()).inSession(this)

/**
 * The error carries the current advert's ids, so an error outside an advert has null ids.
 */
fun Session?.toAdError(exception: Exception): DorisAdEvent = DorisAdEvent.Error(exception, adIds()).inSession(this)

fun Session?.toAdClicked(): DorisAdEvent.AdClicked = DorisAdEvent.AdClicked(adIds()).inSession(this)

fun Session?.toAdSkipped(): DorisAdEvent.AdSkipped = DorisAdEvent.AdSkipped(adIds()).inSession(this)

fun Session?.toAdTapped(): DorisAdEvent.AdTapped = DorisAdEvent.AdTapped(adIds()).inSession(this)

fun Session?.toAdLoaded(): DorisAdEvent.AdLoaded = DorisAdEvent.AdLoaded(adIds()).inSession(this)

/** The advert's details; a skip offset below zero means it cannot be skipped. */
fun Session?.toAdStarted(): DorisAdEvent.AdStarted {
    // With no session or no current advert, AdStarted has no info at all.
    val advert = advert() ?: return DorisAdEvent.AdStarted(null).inSession(this)
    // The click-through comes only from the linear creative and is placed both on the info and on
    // the overlay.
    val clickThroughUrl = advert.linearCreative?.clickThroughUrl
    // this!! cannot throw here, since a non-null advert requires a non-null session. Index info is
    // null without a current break; otherwise sequence 2 in a break of 3 adverts gives index 1 of
    // 3.
    return DorisAdEvent.AdStarted(
        DorisAdInfo(
            adType = AdType.YO_SSAI,
            adProvider = AdProvider.YO_SPACE,
            adIds = adIds(),
            title = null,
            description = null,
            durationMs = advert.duration,
            adSystem = null,
            advertiserName = null,
            clickThroughUrl = clickThroughUrl,
            overlayInfo = DorisAdOverlayInfo(advert.skipOffset, clickThroughUrl, this!!.indexInfo(advert)),
        ),
    ).inSession(this)
}

/**
 * Quartile events carry only the ids, not index info.
 */
fun Session?.toAdFirstQuartile(): DorisAdEvent.AdFirstQuartile = DorisAdEvent.AdFirstQuartile(adIds()).inSession(this)

fun Session?.toAdMidpoint(): DorisAdEvent.AdMidpoint = DorisAdEvent.AdMidpoint(adIds()).inSession(this)

fun Session?.toAdThirdQuartile(): DorisAdEvent.AdThirdQuartile = DorisAdEvent.AdThirdQuartile(adIds()).inSession(this)

/**
 * Index info needs both a session and a current advert; otherwise it is null, like the ids.
 */
fun Session?.toAdEnded(): DorisAdEvent.AdEnded =
    DorisAdEvent.AdEnded(adIds(), this?.let { s -> s.advert()?.let { s.indexInfo(it) } }).inSession(this)

/** What to show for a tapped ad choices icon where no browser opens: as for MediaTailor's. */
fun AdvertBreakClip.VastIcon.toAdCustomRenderer(): DorisAdChoicesInfo = toAdChoicesInfo()

/*
 * Rebuilds the shared ad session from the velnodex Session. Each update converts the session's
 * linear breaks into a fresh AdvertBreak array. It then publishes that array through the session
 * manager with the playing clip and break, matched by break start and advert identifier. A break
 * end republishes the breaks already stored, with nothing playing.
 */
package com.alletec.doris.ext.yossai

import com.alletec.doris.common.ad.sdk.AdvertBreak
import com.alletec.doris.common.ad.sdk.AdvertBreakClip
import com.alletec.doris.extension.AdvertExtension
import com.alletec.doris.extension.ad.BaseAdapter
import com.velnodex.admanagement.AdBreak
import com.velnodex.admanagement.Advert
import com.velnodex.admanagement.Session

/**
 * Keeps the ad session of a velnodex stream: its linear breaks (watched ones inactive) and the
 * advert and break playing now.
 */
class YoSsaiSessionAdapter(extension: AdvertExtension) : BaseAdapter(extension) {

    private val sessionManager get() = extension.sessionManager

    fun onSessionPrepared(sessionIdentifier: String?) {
        // Stores the id, then publishes an empty break list with nothing playing.
        sessionManager.session.sessionId = sessionIdentifier
        sessionManager.onAnalyticUpdate(null, null, emptyArray())
    }

    /** The breaks as the session has them now; the playing advert and break are kept. */
    fun updateBreaks(session: Session) {
        val breaks = convert(session)
        // The current advert comes from the state published before. It is looked up again in the
        // new array, and if it is no longer there, nothing is current.
        val current = sessionManager.session.currentAdvert
        val found = current?.let { find(breaks, it.breakMs, it.adId) }
        sessionManager.onAnalyticUpdate(found?.first, found?.second, breaks)
    }

    fun updateStateOnAdStart(advert: Advert, adBreak: AdBreak?, session: Session) {
        val breaks = convert(session)
        // The break passed in takes precedence, then the session's current break. With neither, no
        // clip or break is current.
        val breakStart = adBreak?.start ?: session.currentAdBreak?.start
        val found = breakStart?.let { find(breaks, it, advert.identifier) }
        sessionManager.onAnalyticUpdate(found?.first, found?.second, breaks)
    }

    fun updateStateOnBreakEnd() {
        // The breaks already published are reused without converting again, so each break's active
        // flag is as of the last conversion.
        sessionManager.onAnalyticUpdate(null, null, sessionManager.session.advertBreaks)
    }

    private fun find(breaks: Array<AdvertBreak>, breakStartMs: Long, adId: String?): Pair<AdvertBreakClip, AdvertBreak>? {
        val advertBreak = breaks.firstOrNull { it.startMs == breakStartMs } ?: return null
        // Entries may be null, and when ids repeat, the first match wins.
        val clip = advertBreak.adverts.firstOrNull { it?.adId == adId } ?: return null
        return clip to advertBreak
    }

    private fun convert(session: Session): Array<AdvertBreak> =
        session.getAdBreaks(AdBreak.BreakType.LINEAR).map { adBreak ->
            val clips = adBreak.adverts.map { advert ->
                AdvertBreakClip(
                    advert.identifier,
                    advert.duration,
                    advert.skipOffset,
                    advert.linearCreative?.clickThroughUrl?.let { AdvertBreakClip.ClickThrough(it, null, null) },
                ).apply {
                    // Times within a break are relative to its start: an advert at 65000 ms in a
                    // break starting at 60000 ms gets startInBreakMs 5000.
                    sequence = advert.sequence
                    breakMs = adBreak.start
                    startInBreakMs = advert.start - adBreak.start
                }
            }
            // The session's active flag is copied, so breaks already watched stay inactive.
            AdvertBreak(adBreak.start, adBreak.duration, clips.toTypedArray()).apply { setActive(adBreak.isActive) }
        }.toTypedArray()
}

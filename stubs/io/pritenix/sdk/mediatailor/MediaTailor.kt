// Stand-in for the pritenix SDK's MediaTailor integration (the SDK itself can't be had): it
// attaches a MediaTailor session to a player context. The context reports the player's position
// to the session, and the session's ads are measured through OMManager (OM session per ad on the
// given view, with the ad's OM verifications).
package io.pritenix.sdk.mediatailor

import android.view.View
import com.amazon.mediatailorsdk.AdData
import com.amazon.mediatailorsdk.AdObserver
import com.amazon.mediatailorsdk.AdTrackingEvent
import com.amazon.mediatailorsdk.Session
import com.iab.omid.library.datazoomio.adsession.media.Position
import io.pritenix.sdk.DzAdapter
import io.pritenix.sdk.logs.AndroidLogger
import io.pritenix.sdk.openmeasurement.OMManager
import io.pritenix.sdk.openmeasurement.OMVastProperties
import io.pritenix.sdk.openmeasurement.OmAd
import io.pritenix.sdk.openmeasurement.OmAdVerification
import io.pritenix.sdk.openmeasurement.OmEvent
import io.pritenix.sdk.openmeasurement.OmSessionPayload
import io.pritenix.sdk.openmeasurement.OmVendor
import java.util.WeakHashMap

private const val VENDOR_NAME = "pritenix"
private const val VENDOR_VERSION = "1.0.0"

private val attached = WeakHashMap<DzAdapter, Pair<Session, AdObserver>>()

fun setupAdSession(adapter: DzAdapter, session: Session, adView: View, contentUrl: String) {
    removeSession(adapter)
    OMManager.init(adView.context.applicationContext)
    val observer = OmObserver(adapter, adView, contentUrl)
    session.addAdObserver(observer)
    attached[adapter] = session to observer
    adapter.setPositionListener { session.onPlayheadUpdate(it) }
}

fun removeSession(adapter: DzAdapter) {
    adapter.setPositionListener(null)
    val (session, observer) = attached.remove(adapter) ?: return
    session.removeAdObserver(observer)
    OMManager.onSessionEnd()
}

private class OmObserver(val adapter: DzAdapter, val adView: View, val contentUrl: String) : AdObserver() {

    override fun onAdStart(adData: AdData, timeSinceRequest: Double, browserOverlayOpenTime: Double) {
        val payload = OmSessionPayload(
            OmAd(adData.adId, adData.adVerifications.map { OmAdVerification(it.first, it.second, it.third) }),
            OmVendor(VENDOR_NAME, VENDOR_VERSION), contentUrl, adView,
        )
        val vast = OMVastProperties(
            skipOffsetSec = if (adData.skipOffset >= 0) adData.skipOffset.toFloat() else null,
            isAutoPlay = true,
            position = if (adData.availStart <= 0.0) Position.PREROLL else Position.MIDROLL,
        )
        measure { OMManager.handleAdEvent(OmEvent.Loaded(vast)) { OMManager.initialiseSession(payload) } }
        measure { OMManager.handleAdEvent(OmEvent.Impression) {} }
        measure {
            OMManager.handleAdEvent(OmEvent.Start(adData.duration.toFloat(), adapter.player.volume)) {}
        }
    }

    override fun onAdTrackingEvent(adData: AdData, event: AdTrackingEvent) {
        val omEvent = when (event) {
            AdTrackingEvent.FIRST_QUARTILE -> OmEvent.FirstQuartile
            AdTrackingEvent.MID_POINT -> OmEvent.MidPoint
            AdTrackingEvent.THIRD_QUARTILE -> OmEvent.ThirdQuartile
            AdTrackingEvent.COMPLETE -> OmEvent.Complete
            else -> return
        }
        measure { OMManager.handleAdEvent(omEvent) {} }
    }

    override fun onAdClick(adData: AdData) {
        measure { OMManager.handleAdEvent(OmEvent.ClickThrough) {} }
    }

    override fun onAdEnd(adData: AdData) {
        measure { OMManager.onSessionEnd() }
    }

    /** Measurement failures are logged, never passed on to playback. */
    private inline fun measure(block: () -> Unit) {
        try {
            block()
        } catch (e: RuntimeException) {
            AndroidLogger.e("OM measurement failed: $e")
        }
    }
}

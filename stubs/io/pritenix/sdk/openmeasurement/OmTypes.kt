// Stand-in for the pritenix SDK's OM payload types (the SDK itself can't be had): what OMManager
// is given to build an OM session (the ad, its verifications, the vendor, the view) and the ad
// events it is told about.
package io.pritenix.sdk.openmeasurement

import android.view.View
import com.iab.omid.library.datazoomio.adsession.VerificationScriptResource
import com.iab.omid.library.datazoomio.adsession.media.Position
import com.iab.omid.library.datazoomio.adsession.media.VastProperties
import java.net.URL

/** The OM partner the session is created for. */
data class OmVendor(val name: String, val version: String)

/** One VAST Verification: its vendor key, its script URL and its parameters (if any). */
data class OmAdVerification(val vendorKey: String?, val scriptUrl: String, val parameters: String?)

data class OmAd(val adId: String, val adVerifications: List<OmAdVerification>)

data class OmSessionPayload(
    val ad: OmAd,
    val vendor: OmVendor,
    val contentUrl: String,
    val adView: View,
)

/** VAST properties of the ad: skippable when skipOffsetSec is set. */
data class OMVastProperties(
    val skipOffsetSec: Float?,
    val isAutoPlay: Boolean,
    val position: Position,
) {
    fun toVastProperties(): VastProperties =
        if (skipOffsetSec != null) {
            VastProperties.createVastPropertiesForSkippableMedia(skipOffsetSec, isAutoPlay, position)
        } else {
            VastProperties.createVastPropertiesForNonSkippableMedia(isAutoPlay, position)
        }
}

/**
 * Verifications whose script URL is malformed are left out; a verification with parameters and a
 * vendor key is passed with both, any other without.
 */
fun List<OmAdVerification>.toVerificationScriptResource(): List<VerificationScriptResource> =
    mapNotNull { verification ->
        val url = try {
            URL(verification.scriptUrl)
        } catch (e: java.net.MalformedURLException) {
            return@mapNotNull null
        }
        if (!verification.parameters.isNullOrEmpty() && !verification.vendorKey.isNullOrEmpty()) {
            VerificationScriptResource.createVerificationScriptResourceWithParameters(
                verification.vendorKey, url, verification.parameters,
            )
        } else {
            VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url)
        }
    }

sealed class OmEvent {
    data class Loaded(val vastProperties: OMVastProperties) : OmEvent()
    object Impression : OmEvent()
    data class Start(val duration: Float, val volume: Float) : OmEvent()
    object FirstQuartile : OmEvent()
    object MidPoint : OmEvent()
    object ThirdQuartile : OmEvent()
    object Complete : OmEvent()
    object Pause : OmEvent()
    object Resume : OmEvent()
    object ClickThrough : OmEvent()
    object Skip : OmEvent()
}

package com.galrefen.sdk.android.source.ad

import android.net.Uri
import com.alletec.doris.entity.AmtSsaiProperties
import com.alletec.doris.entity.ImaCsaiProperties
import com.alletec.doris.entity.YoSsaiProperties
import com.alletec.doris.sdk.playback.internal.HttpResponse

internal fun HttpResponse.AdUnit.addManifestParams(builder: YoSsaiProperties.Builder) {
    val params = adManifestParams
    // Null or empty params leave the builder unchanged. Otherwise entries are added in list order.
    if (!params.isNullOrEmpty()) {
        for (param in params) {
            builder.addAdManifestParam(param["key"], param["value"])
        }
    }
}

/**
 * The match ignores case, so "csai" counts, and a null insertionType gives false.
 */
internal fun HttpResponse.AdUnit.isCsai(): Boolean = "CSAI".equals(insertionType, ignoreCase = true)

/**
 * Declared on a nullable String, so a missing provider name returns false instead of throwing.
 */
internal fun String?.isMediaTailor(): Boolean = "MEDIATAILOR".equals(this, ignoreCase = true)

internal fun HttpResponse.AdUnit.isMidRoll(): Boolean = "MIDROLL".equals(adFormat, ignoreCase = true)

// A VOD VMAP unit is handled as a pre-roll.
internal fun HttpResponse.AdUnit.isPreRoll(): Boolean =
    "PREROLL".equals(adFormat, ignoreCase = true) || "VOD_VMAP".equals(adFormat, ignoreCase = true)

internal fun HttpResponse.AdUnit.isSsai(): Boolean = "SSAI".equals(insertionType, ignoreCase = true)

internal fun String?.isVelnodex(): Boolean = "VELNODEX".equals(this, ignoreCase = true)

/**
 * Reads which ads a source carries from its ad units and the ads provider: server-side ads
 * through the velnodex SDK (with the SSAI units' manifest parameters) or MediaTailor (its session
 * is initialised from the playback URL), and a client-side IMA pre-roll from the first CSAI
 * pre-roll unit with an ad tag.
 */
internal class AdConfigParser {

    fun parse(input: AdConfigInput): AdConfig {
        val adUnits = input.adUnits.orEmpty()
        val yoSsaiProperties = if (input.adsProvider.isVelnodex()) {
            val videoType = if (input.isLive) YoSsaiProperties.YoVideoType.LIVE else YoSsaiProperties.YoVideoType.VOD
            val builder = YoSsaiProperties.Builder(videoType)
            adUnits.filter { it.isSsai() }.forEach { it.addManifestParams(builder) }
            builder.build()
        } else null
        val amtSsaiProperties = if (input.adsProvider.isMediaTailor()) {
            AmtSsaiProperties(Uri.EMPTY, input.pritenixConfigId)
        } else null
        val preRoll = adUnits.firstOrNull { it.isCsai() && it.isPreRoll() && !it.adTagUrl.isNullOrEmpty() }
        val imaCsaiProperties = preRoll?.let { ImaCsaiProperties(Uri.parse(it.adTagUrl)) }
        return AdConfig(imaCsaiProperties, yoSsaiProperties, amtSsaiProperties)
    }
}

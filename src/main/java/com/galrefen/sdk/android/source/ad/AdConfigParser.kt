package com.galrefen.sdk.android.source.ad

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

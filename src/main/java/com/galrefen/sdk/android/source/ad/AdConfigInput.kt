/*
 * Carries what AdConfigParser reads to build an AdConfig. Equality and hashing are written by hand
 * because a data class would compare the adUnits array by identity, not by content.
 */
package com.galrefen.sdk.android.source.ad

import com.alletec.doris.sdk.playback.internal.HttpResponse

data class AdConfigInput(
    val adUnits: Array<HttpResponse.AdUnit>?,
    val adsProvider: String?,
    val isLive: Boolean,
    val apiVersion: Int,
    val pritenixConfigId: String?
) {

    // Ad units are compared by content, not by array identity.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdConfigInput) return false
        return adUnits.contentEquals(other.adUnits) &&
            adsProvider == other.adsProvider &&
            isLive == other.isLive &&
            apiVersion == other.apiVersion &&
            pritenixConfigId == other.pritenixConfigId
    }

    override fun hashCode(): Int {
        // This uses the same fields as equals, so equal inputs hash alike; a null adUnits array
        // contributes 0.
        var result = adUnits.contentHashCode()
        result = 31 * result + (adsProvider?.hashCode() ?: 0)
        result = 31 * result + isLive.hashCode()
        result = 31 * result + apiVersion
        result = 31 * result + (pritenixConfigId?.hashCode() ?: 0)
        return result
    }
}

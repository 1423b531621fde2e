package com.alletec.doris.chromecast.customdata

import android.os.Bundle
import com.google.gson.Gson

/** What the cast receiver is told besides the content id (MediaInfo.customData, as JSON). */
data class CastCustomData(
    val type: String?,
    val provider: String?,
    val watchContext: WatchContext?,
    val resolutionData: CastResolutionData?,
    val sessionData: CastSessionData?,
    val seekableRangeLimits: SeekableRangeLimits?
) {
    data class WatchContext(val id: String?, val type: String?, val ownerExternalId: String?)

    data class CastResolutionData(val isLive: Boolean)

    data class CastSessionData(val realm: String?, val env: String?, val userId: String?)

    data class SeekableRangeLimits(val startMs: Long, val endMs: Long) {
        companion object {
            @JvmStatic
            fun create(startMs: Long, endMs: Long) = SeekableRangeLimits(startMs, endMs)
        }
    }

    companion object {
        const val KEY_CUSTOM_DATA = "castCustomData"

        /** The data as JSON under KEY_CUSTOM_DATA; an empty bundle for null. */
        @JvmStatic
        fun toBundle(castCustomData: CastCustomData?): Bundle = Bundle().apply {
            castCustomData?.let { putString(KEY_CUSTOM_DATA, Gson().toJson(it)) }
        }
    }
}

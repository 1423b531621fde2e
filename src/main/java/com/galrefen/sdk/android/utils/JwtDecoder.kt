/*
 * Reads the "sub" claim and the nested "ads" id from the payload segment of a JWT and caches them
 * together with the token they came from. Both getters decode again only when given a different
 * token from the cached one, so repeated calls with one token decode once.
 */
package com.galrefen.sdk.android.utils

import android.util.Base64

import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.galrefen.sdk.android.GalrefenSdk

import org.json.JSONObject

object JwtDecoder {

    private var cachedToken: String? = null
    private var userId: String = ""
    private var adsId: String? = null

    /**
     * Resets both results and caches the token before parsing, so a malformed token yields "" and
     * null and is not decoded again on the next call.
     */
    private fun decodeToken(token: String?) {
        cachedToken = token
        userId = ""
        adsId = null

        try {
            val parts = token?.split(".")

            // A JWT must have exactly three dot-separated segments; only the middle one is read.
            if (parts == null || parts.size != 3) {
                LogInstrumentation.e(GalrefenSdk.TAG, "Invalid JWT token")
                return
            }

            val payload = parts[1]
            val decodedBytes = Base64.decode(payload, Base64.URL_SAFE)
            val decodedString = String(decodedBytes)

            val json = JSONObject(decodedString)
            userId = json.optString("sub", "")
            adsId = json.optJSONObject("ads")?.optString("id")
        } catch (ex: Exception) {
            LogInstrumentation.e(GalrefenSdk.TAG, "Error decoding JWT token", ex)
        }
    }

    fun getUserId(jwtToken: String?): String? {
        // The cache starts as null, so a first call with a null token returns "" without decoding
        // or logging.
        if (jwtToken != cachedToken) decodeToken(jwtToken)

        return userId
    }

    fun getAdsId(jwtToken: String?): String? {
        if (jwtToken != cachedToken) decodeToken(jwtToken)

        return adsId
    }
}

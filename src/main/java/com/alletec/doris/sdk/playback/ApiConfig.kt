/*
 * Holds the settings for reaching the playback API: realm, base URL, environment, API key and
 * optional request values. The create factory normalizes the base URL, while the primary
 * constructor stores it unchanged.
 */
package com.alletec.doris.sdk.playback

data class ApiConfig(
    val realm: String,
    val baseUrl: String,
    val env: Env,
    val apiKey: String,
    val userAgent: String? = null,
    var contentLanguageCode: String? = "en-US",
    var adsMacroHeaders: Map<String, String>? = null,
) {

    /**
     * Uses env.name rather than env.value, so realm "abc" with STAGING gives "abc_STAGING_vcid";
     * it is computed once, at construction.
     */
    val pubNubChannel: String = "${realm}_${env.name}_vcid"

    enum class Env(val value: String) {
        PRODUCTION("prod"),
        STAGING("stag"),
        DEVELOPMENT("dev"),
        QA("qa");
    }

    companion object {
        fun create(
            realm: String,
            baseUrl: String,
            env: Env,
            apiKey: String,
            userAgent: String? = null,
            contentLanguageCode: String? = "en-US",
            adsMacroHeaders: Map<String, String>? = null,
        ): ApiConfig {
            var url = baseUrl.trimEnd('/')
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "https://$url"
            }
            return ApiConfig(
                realm = realm,
                baseUrl = url,
                env = env,
                apiKey = apiKey,
                userAgent = userAgent,
                contentLanguageCode = contentLanguageCode,
                adsMacroHeaders = adsMacroHeaders,
            )
        }
    }
}

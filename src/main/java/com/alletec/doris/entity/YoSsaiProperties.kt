package com.alletec.doris.entity

/** Server-side ads of a source through the velnodex SDK. */
data class YoSsaiProperties(
    val yoVideoType: YoVideoType,
    val isUseProxiedInitialisation: Boolean = false,
    val yoLogFlags: Int = 0,
    val adManifestParams: Map<String, String> = emptyMap()
) {
    enum class YoVideoType { NONE, VOD, LIVE, DVRLIVE }

    /** Adds the ad manifest parameters to the query of the playback URL. */
    fun appendAdManifestParams(url: String): String {
        if (adManifestParams.isEmpty()) return url
        val builder = android.net.Uri.parse(url).buildUpon()
        adManifestParams.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return builder.build().toString()
    }
}

package com.alletec.doris.entity

/** Server-side ads of a source through the velnodex SDK. */
data class YoSsaiProperties(
    val yoVideoType: YoVideoType,
    val isUseProxiedInitialisation: Boolean = false,
    val yoLogFlags: Int = 0,
    val adManifestParams: Map<String, String> = emptyMap()
) {
    enum class YoVideoType { NONE, VOD, LIVE, DVRLIVE }

    /** Collects the ad manifest parameters one by one; an entry missing its key or value is skipped. */
    class Builder(private val yoVideoType: YoVideoType) {
        private val adManifestParams = LinkedHashMap<String, String>()

        fun addAdManifestParam(key: String?, value: String?) = apply {
            if (key != null && value != null) adManifestParams[key] = value
        }

        fun build() = YoSsaiProperties(yoVideoType, adManifestParams = LinkedHashMap(adManifestParams))
    }

    /** Adds the ad manifest parameters to the query of the playback URL. */
    fun appendAdManifestParams(url: String): String {
        if (adManifestParams.isEmpty()) return url
        val builder = android.net.Uri.parse(url).buildUpon()
        adManifestParams.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return builder.build().toString()
    }
}

package com.alletec.doris.common.ad.interactive

/**
 * Interactive-ad creative. It carries the [apiFramework] so the dispatcher can pick the
 * renderer, the creative [url], and the [impressionUrls] / [acceptInvitationUrls]. The URL lists
 * are copied on construction.
 */
class InteractiveAdCreative(
    val apiFramework: String,
    val url: String,
    impressionUrls: List<String>,
    acceptInvitationUrls: List<String>,
) {
    /**
     * Copying with toList() means later changes to the caller's lists do not alter the URL lists
     * held by this creative.
     */
    val impressionUrls: List<String> = impressionUrls.toList()
    val acceptInvitationUrls: List<String> = acceptInvitationUrls.toList()

    override fun toString(): String {
        return "InteractiveAdCreative{" +
                "apiFramework='" + apiFramework + '\'' +
                ", url='" + url + '\'' +
                ", impressionUrls=" + impressionUrls +
                ", acceptInvitationUrls=" + acceptInvitationUrls +
                '}'
    }
}

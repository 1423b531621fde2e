package com.alletec.doris.analytics.mux

import com.mux.stats.sdk.core.model.CustomerPlayerData
import com.mux.stats.sdk.core.model.CustomerVideoData

/**
 * What Mux is told about the viewer, the player and the video, from the source's Mux properties
 * (envKey, viewerUserId, playerName, playerVersion, subPropertyId, videoId, videoTitle,
 * videoIsLive, videoStreamType). Equal when the properties are.
 */
data class MuxData(val properties: Map<String, Any?>) {

    val customerPlayerData: CustomerPlayerData?
        get() = CustomerPlayerData().apply {
            environmentKey = properties["envKey"] as? String
            viewerUserId = properties["viewerUserId"] as? String
            playerName = properties["playerName"] as? String
            playerVersion = properties["playerVersion"] as? String
            subPropertyId = properties["subPropertyId"] as? String
        }

    fun getCustomerVideoData(url: String): CustomerVideoData = CustomerVideoData().apply {
        videoId = properties["videoId"] as? String
        videoTitle = properties["videoTitle"] as? String
        videoIsLive = properties["videoIsLive"] as? Boolean
        videoStreamType = properties["videoStreamType"] as? String
        videoSourceUrl = url
    }
}

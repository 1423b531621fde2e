/* Stand-in for the Mux data SDK's models (see MuxStandIn.kt). */
package com.mux.stats.sdk.core.model

open class CustomerPlayerData {
    var environmentKey: String? = null
    var viewerUserId: String? = null
    var playerName: String? = null
    var playerVersion: String? = null
    var subPropertyId: String? = null
}

open class CustomerVideoData {
    var videoId: String? = null
    var videoTitle: String? = null
    var videoIsLive: Boolean? = null
    var videoStreamType: String? = null
    var videoSourceUrl: String? = null
}

open class CustomerViewData {
    var viewDrmType: String? = null
    var viewDrmLevel: String? = null
}

open class CustomData {
    var customData1: String? = null
    var customData2: String? = null
    var customData3: String? = null
}

open class CustomerData(
    var customerPlayerData: CustomerPlayerData?,
    var customerVideoData: CustomerVideoData?,
    var customerViewData: CustomerViewData?
) {
    var customData: CustomData? = null
}

/**
 * Has no fields here, unlike Mux's PlayerData, which holds player state such as size and pause.
 */
open class PlayerData

open class AdData {
    var adTagUrl: String? = null
    var adId: String? = null
    var adCreativeId: String? = null
    var adUniversalId: String? = null
}

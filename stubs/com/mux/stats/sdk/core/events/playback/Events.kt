/* Stand-in for the Mux data SDK's playback events (see MuxStandIn.kt). */
package com.mux.stats.sdk.core.events.playback

import com.mux.stats.sdk.core.model.AdData
import com.mux.stats.sdk.core.model.PlayerData

abstract class PlaybackEvent(val playerData: PlayerData?) {
    /**
     * Gives the class's simple name, such as AdPlayEvent, whereas Mux's events return lowercase
     * type strings such as adplay.
     */
    val type: String get() = javaClass.simpleName
}

abstract class AdEvent(playerData: PlayerData?) : PlaybackEvent(playerData) {
    var adData: AdData? = null
}

class AdBreakStartEvent(playerData: PlayerData?) : AdEvent(playerData)
class AdBreakEndEvent(playerData: PlayerData?) : AdEvent(playerData)
class AdResponseEvent(playerData: PlayerData?) : AdEvent(playerData)
class AdPlayEvent(playerData: PlayerData?) : AdEvent(playerData)
class AdPlayingEvent(playerData: PlayerData?) : AdEvent(playerData)
class AdPauseEvent(playerData: PlayerData?) : AdEvent(playerData)
class AdFirstQuartileEvent(playerData: PlayerData?) : AdEvent(playerData)
class AdMidpointEvent(playerData: PlayerData?) : AdEvent(playerData)
class AdThirdQuartileEvent(playerData: PlayerData?) : AdEvent(playerData)
class AdEndedEvent(playerData: PlayerData?) : AdEvent(playerData)
class AdErrorEvent(playerData: PlayerData?) : AdEvent(playerData)
class ViewEndEvent(playerData: PlayerData?) : PlaybackEvent(playerData)

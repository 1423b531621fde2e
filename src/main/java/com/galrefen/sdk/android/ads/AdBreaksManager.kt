package com.galrefen.sdk.android.ads

import com.alletec.doris.SimpleDorisPlayer
import com.alletec.doris.common.ad.sdk.AdvertBreak

/** The ad breaks of what plays, the one playing now, and skipping an ad. */
class AdBreaksManager(private val player: SimpleDorisPlayer) {

    val adBreaks: List<AdvertBreak>
        get() = player.adBreaks

    val currentAdBreak: AdvertBreak?
        get() = player.currentAdBreak

    val isPlayingAd: Boolean
        get() = player.isPlayingAd

    fun skipAd() = player.skipAd()
}

package com.alletec.doris.internal

import com.alletec.doris.entity.AdProvider
import com.alletec.doris.entity.DorisAdEvent

/**
 * Tracks whether an ad is playing from the ad events a player reports, stamps their provider and
 * passes each event on to [forward] (the player's ad listeners and output).
 */
class DorisAdHandler(private val forward: (DorisAdEvent) -> Unit = {}) {
    var isPlayingAd: Boolean = false
        private set
    private var adProvider: AdProvider? = null

    fun setAdProvider(adProvider: AdProvider?) {
        this.adProvider = adProvider
    }

    fun handleAdEvent(event: DorisAdEvent) {
        if (event.adProvider == null) {
            event.adProvider = adProvider
        }
        when (event) {
            is DorisAdEvent.AdBreakStarted, is DorisAdEvent.AdStarted -> isPlayingAd = true
            is DorisAdEvent.AdBreakEnded -> isPlayingAd = false
            else -> {}
        }
        forward(event)
    }

    fun reset() {
        isPlayingAd = false
        adProvider = null
    }
}

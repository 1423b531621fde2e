/* Stand-in for the Mux data SDK's media3 binding (see MuxStandIn.kt). */
package com.mux.stats.sdk.muxstats

import android.content.Context
import android.view.View
import androidx.media3.common.Player
import com.mux.stats.sdk.core.MuxSDKViewOrientation
import com.mux.stats.sdk.core.events.playback.AdEvent
import com.mux.stats.sdk.core.events.playback.PlaybackEvent
import com.mux.stats.sdk.core.model.CustomerData
import com.mux.stats.sdk.core.model.CustomerVideoData

class MuxErrorException(val code: Int, message: String?) : Exception(message)

class ExoPlayerBinding

class AdCollector internal constructor(private val sink: MutableList<Any>) {
    var isPlayingAds = false
        private set

    fun onStartPlayingAds() {
        isPlayingAds = true
    }

    fun onFinishPlayingAds(willPlay: Boolean) {
        isPlayingAds = false
    }

    fun dispatch(event: AdEvent) {
        sink.add(event)
    }
}

class MuxStatsSdkMedia3<P : Player>(
    context: Context,
    val envKey: String,
    customerData: CustomerData,
    player: P,
    playerBinding: ExoPlayerBinding
) {
    /** Everything reported, in order: events, errors, orientation and video changes. */
    val dispatched: MutableList<Any> = mutableListOf()
    var customerData: CustomerData = customerData
        private set
    val boundPlayer: P = player
    val adCollector = AdCollector(dispatched)
    var automaticErrorTracking = true
        private set
    var playerView: View? = null
        private set
    var released = false
        private set

    fun setAutomaticErrorTracking(enabled: Boolean) {
        automaticErrorTracking = enabled
    }

    fun orientationChange(orientation: MuxSDKViewOrientation) {
        dispatched.add(orientation)
    }

    fun error(exception: MuxErrorException) {
        dispatched.add(exception)
    }

    fun dispatch(event: PlaybackEvent) {
        dispatched.add(event)
    }

    fun videoChange(customerVideoData: CustomerVideoData) {
        customerData.customerVideoData = customerVideoData
        dispatched.add(customerVideoData)
    }

    fun updateCustomerData(customerData: CustomerData) {
        this.customerData = customerData
    }

    fun setPlayerView(view: View?) {
        playerView = view
    }

    /**
     * Empty here, so the size is dropped, whereas the Mux binding stores it as the player's screen
     * dimensions.
     */
    fun setScreenSize(width: Int, height: Int) {}

    /**
     * Only raises the flag, and later calls still record, whereas Mux's release stops monitoring
     * the player.
     */
    fun release() {
        released = true
    }
}

/*
 * Reports ExoPlayer playback, errors, ad events and view details to Mux Data through a
 * MuxStatsSdkMedia3 instance that the constructor builds only when an environment key is present.
 * Every public callback acts only through that nullable instance and does nothing while it is
 * null. Errors, orientation, the player view, video changes, audio language and DRM level are
 * turned into Mux events or customer-data updates. The DRM level is written only once both the
 * decoder name and the security level have arrived, in either order. After release the instance
 * and both DRM inputs are cleared, so later callbacks become no-ops.
 */
package com.alletec.doris.analytics.mux

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.view.View
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.Log
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import com.alletec.doris.analytics.AnalyticsPlugin
import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.datasaver.DataSaverUtils
import com.alletec.doris.drm.hasSecureDecoder
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.Source
import com.alletec.doris.utils.getCurrentWindowSizeCompat
import com.mux.stats.sdk.core.MuxSDKViewOrientation
import com.mux.stats.sdk.core.events.playback.AdBreakEndEvent
import com.mux.stats.sdk.core.events.playback.AdBreakStartEvent
import com.mux.stats.sdk.core.events.playback.AdEndedEvent
import com.mux.stats.sdk.core.events.playback.AdErrorEvent
import com.mux.stats.sdk.core.events.playback.AdEvent
import com.mux.stats.sdk.core.events.playback.AdFirstQuartileEvent
import com.mux.stats.sdk.core.events.playback.AdMidpointEvent
import com.mux.stats.sdk.core.events.playback.AdPauseEvent
import com.mux.stats.sdk.core.events.playback.AdPlayEvent
import com.mux.stats.sdk.core.events.playback.AdPlayingEvent
import com.mux.stats.sdk.core.events.playback.AdResponseEvent
import com.mux.stats.sdk.core.events.playback.AdThirdQuartileEvent
import com.mux.stats.sdk.core.events.playback.ViewEndEvent
import com.mux.stats.sdk.core.model.AdData
import com.mux.stats.sdk.core.model.CustomData
import com.mux.stats.sdk.core.model.CustomerData
import com.mux.stats.sdk.core.model.CustomerViewData
import com.mux.stats.sdk.core.model.PlayerData
import com.mux.stats.sdk.muxstats.AdCollector
import com.mux.stats.sdk.muxstats.ExoPlayerBinding
import com.mux.stats.sdk.muxstats.MuxErrorException
import com.mux.stats.sdk.muxstats.MuxStatsSdkMedia3

@Suppress("DEPRECATION", "GetterSetterNames")
internal class MuxPlugin(
    context: Context,
    player: ExoPlayer,
    muxData: MuxData,
    correlationId: String?,
    bandwidthPolicy: BandwidthPolicy?,
    source: Source
) : AnalyticsPlugin(context, player) {

    /**
     * Null when no environment key was configured or after release; each public method checks it
     * before doing anything.
     */
    private var muxStatsExoPlayer: MuxStatsSdkMedia3<ExoPlayer>? = null
    /**
     * Last MuxData sent to Mux; videoChange compares against it to skip repeated updates.
     */
    private var muxData = muxData
    /**
     * Together with drmSecurityLevel, must be non-null before updateViewDrmLevel writes anything;
     * release resets both.
     */
    private var videoDecoderName: String? = null
    private var drmSecurityLevel: String? = null

    /**
     * Walks the ContextWrapper chain through baseContext until an Activity is found; yields null
     * for non-Activity contexts, in which case no screen size is reported.
     */
    private val activity: Activity?
        get() {
            var currentContext = context
            while (currentContext is ContextWrapper) {
                if (currentContext is Activity) {
                    return currentContext
                }
                currentContext = currentContext.baseContext
            }
            return null
        }

    /**
     * The DRM type comes only from whether the media item has a drmConfiguration, so any DRM
     * configuration is reported as widevine.
     */
    init {
        val customerPlayerData = muxData.customerPlayerData
        val environmentKey = customerPlayerData?.environmentKey
        val customerVideoData =
            muxData.getCustomerVideoData(source.url)
        val isDRM = source.mediaItem.localConfiguration?.drmConfiguration != null
        val customerViewData = CustomerViewData()
        customerViewData.viewDrmType = if (isDRM) {
            "widevine"
        } else {
            "none"
        }
        // Tracking is off entirely when the environment key is null or empty.
        muxStatsExoPlayer =
            if (environmentKey.isNullOrEmpty()) null else {
                val customerData =
                    CustomerData(customerPlayerData, customerVideoData, customerViewData).apply {
                        // customData1 holds the correlation id and customData2 the
                        // bandwidth-policy label; customData3 is filled later by
                        // onSelectAudioTrack.
                        customData = CustomData().apply {
                            correlationId?.let {
                                customData1 = it
                            }
                            bandwidthPolicy?.let {
                                customData2 = getBandwidthPolicyDataPoint(it)
                            }
                        }
                    }
                MuxStatsSdkMedia3(
                    context = context,
                    envKey = environmentKey,
                    customerData = customerData,
                    player = player,
                    playerBinding = ExoPlayerBinding()
                ).apply {
                    // Automatic tracking is disabled so errors reach Mux only through onError,
                    // with the messages built there.
                    setAutomaticErrorTracking(false)
                }
            }
    }

    /**
     * Only landscape and portrait are mapped; any other value, such as ORIENTATION_UNDEFINED, is
     * logged and the inline return leaves the method without notifying Mux.
     */
    fun setDeviceOrientation(deviceOrientation: Int) {
        muxStatsExoPlayer?.run {
            val orientation = when (deviceOrientation) {
                Configuration.ORIENTATION_LANDSCAPE -> MuxSDKViewOrientation.LANDSCAPE
                Configuration.ORIENTATION_PORTRAIT -> MuxSDKViewOrientation.PORTRAIT
                else -> {
                    Log.e(TAG, "Invalid device orientation in MuxPlugin.")
                    return
                }
            }
            orientationChange(orientation)
        }
    }

    /**
     * After any reported error a ViewEndEvent is dispatched, closing the current view; non-Exo
     * errors are sent as their code plus "codeName: message".
     */
    override fun onError(error: PlaybackException) {
        muxStatsExoPlayer?.run {
            when (error) {
                is ExoPlaybackException -> {
                    handleExoPlaybackException(error)
                }

                else -> {
                    error(
                        MuxErrorException(
                            error.errorCode,
                            "${error.errorCodeName}: ${error.message}"
                        )
                    )
                }
            }
            dispatch(ViewEndEvent(PlayerData()))
        }
    }

    /**
     * Picks the cause matching the error type, then the message. A missing cause, or a renderer
     * cause that is not a DecoderInitializationException, gives code -1 with the plain message;
     * other source or unexpected causes give "CanonicalClass - codeName: causeMessage".
     */
    private fun MuxStatsSdkMedia3<*>.handleExoPlaybackException(error: ExoPlaybackException) {
        val cause = when (error.type) {
            ExoPlaybackException.TYPE_SOURCE -> error.sourceException

            ExoPlaybackException.TYPE_RENDERER -> error.rendererException

            ExoPlaybackException.TYPE_UNEXPECTED -> error.unexpectedException

            else -> null
        }
        error(
            if (cause == null || (error.type == ExoPlaybackException.TYPE_RENDERER && cause !is MediaCodecRenderer.DecoderInitializationException)) MuxErrorException(
                UNKNOWN_ERROR_CODE,
                error.message
            ) else if (cause is MediaCodecRenderer.DecoderInitializationException) {
                // codecInfo is checked first, so a null codecInfo wins even when the cause is a
                // DecoderQueryException. Example: codecInfo present, secure decoder required,
                // mimeType video/avc gives "codeName: No secure decoder for video/avc".
                val description: String = if (cause.codecInfo == null) {
                    ": Unable to instantiate decoder for ${cause.mimeType}"
                } else if (cause.cause is MediaCodecUtil.DecoderQueryException) {
                    ": Unable to query device decoders"
                } else {
                    if (cause.secureDecoderRequired) ": No secure decoder for ${cause.mimeType}" else ": No decoder for ${cause.mimeType}"
                }
                MuxErrorException(error.errorCode, "${error.errorCodeName}$description")
            } else {
                MuxErrorException(
                    error.errorCode,
                    "${cause.javaClass.canonicalName ?: ""} - ${error.errorCodeName}: ${cause.message}"
                )
            }
        )
    }

    /**
     * Returns early when tracking is off or the new MuxData equals the stored one; a null url is
     * passed as an empty string.
     */
    fun videoChange(muxData: MuxData, url: String?) {
        muxStatsExoPlayer ?: return
        if (muxData == this.muxData) return
        this.muxData = muxData
        val customerVideoData =
            this.muxData.getCustomerVideoData(url ?: "")
        muxStatsExoPlayer?.videoChange(customerVideoData)
    }

    /**
     * The screen size is re-sent whenever the player view is set, so it follows window changes
     * between views.
     */
    fun setVideoSurfaceView(videoSurfaceView: View?) {
        muxStatsExoPlayer?.run {
            setPlayerView(videoSurfaceView)
            setMuxStatsScreenSize(this)
        }
    }

    fun setVideoDecoderName(videoDecoderName: String) {
        this.videoDecoderName = videoDecoderName
        updateViewDrmLevel()
    }

    fun onDrmSecurityLevelChanged(drmSecurityLevel: String) {
        this.drmSecurityLevel = drmSecurityLevel
        updateViewDrmLevel()
    }

    /**
     * L1 always maps to HW_SECURE_ALL; L2 and any other level choose decode or crypto by
     * hasSecureDecoder. Example: level L3 with a non-secure decoder gives SW_SECURE_CRYPTO. The
     * existing customer data is modified and then pushed back with updateCustomerData.
     */
    private fun updateViewDrmLevel() {
        val decoderName = videoDecoderName ?: return
        val securityLevel = drmSecurityLevel ?: return
        muxStatsExoPlayer?.run {
            val customerData = customerData ?: return
            val isSecureDecoder = hasSecureDecoder(decoderName)
            customerData.customerViewData?.viewDrmLevel = when (securityLevel) {
                "L1" -> "HW_SECURE_ALL"
                "L2" -> if (isSecureDecoder) {
                    "HW_SECURE_DECODE"
                } else {
                    "HW_SECURE_CRYPTO"
                }

                else -> if (isSecureDecoder) {
                    "SW_SECURE_DECODE"
                } else {
                    "SW_SECURE_CRYPTO"
                }
            }
            updateCustomerData(customerData)
        }
    }

    /**
     * The window size's x and y are sent as width and height.
     */
    private fun setMuxStatsScreenSize(muxStatsExoPlayer: MuxStatsSdkMedia3<*>) {
        activity?.let {
            val size = it.getCurrentWindowSizeCompat()
            muxStatsExoPlayer.setScreenSize(size.x, size.y)
        }
    }

    /**
     * Once released, decoder name and security level must be supplied again before a DRM level can
     * be reported.
     */
    override fun release() {
        muxStatsExoPlayer?.run {
            release()
        }
        muxStatsExoPlayer = null
        videoDecoderName = null
        drmSecurityLevel = null
    }

    /**
     * DATA_SAVER gives "Data Saver"; AUTO gives the capped or uncapped auto label depending on
     * DataSaverUtils.shouldCapBandwidth; null or any other mode gives "Higher Bandwidth".
     */
    private fun getBandwidthPolicyDataPoint(bandwidthPolicy: BandwidthPolicy?): String {
        val mode = bandwidthPolicy?.mode
        return when (mode) {
            BandwidthPolicy.Mode.DATA_SAVER -> CUSTOM_DATA_DATA_SAVER
            BandwidthPolicy.Mode.AUTO -> {
                if (DataSaverUtils.shouldCapBandwidth(context, mode)) {
                    CUSTOM_DATA_DATA_SAVER_AUTO
                } else {
                    CUSTOM_DATA_HIGHER_BANDWIDTH_AUTO
                }
            }

            else -> CUSTOM_DATA_HIGHER_BANDWIDTH
        }
    }

    /**
     * The audio language lives in customData3 and is pushed only when it changes. With no
     * CustomData yet the current value counts as "", so a null languageCode still differs and
     * creates a new CustomData, while "" is skipped.
     */
    override fun onSelectAudioTrack(languageCode: String?) {
        muxStatsExoPlayer?.run {
            val customerData = customerData
            val customData = customerData.customData
            val customData3 = if (customData == null) "" else customData.customData3
            if (customData3 != languageCode) {
                customerData.customData =
                    (customData
                        ?: CustomData()).apply { this.customData3 = languageCode }
                updateCustomerData(customerData)
            }
        }
    }

    override fun onAdEvent(adEvent: DorisAdEvent) {
        muxStatsExoPlayer?.run { sendAdEventToMux(this, adEvent) }
    }

    /**
     * AdBreakStarted and AdResumed call onStartPlayingAds before dispatching; AdBreakEnded
     * dispatches first, then onFinishPlayingAds with whether the player is ready and set to play.
     * Ad events not listed here are ignored.
     */
    @Suppress("CyclomaticComplexMethod")
    private fun sendAdEventToMux(
        muxStatsExoPlayer: MuxStatsSdkMedia3<*>,
        adEvent: DorisAdEvent
    ) {
        val exoPlayer = muxStatsExoPlayer.boundPlayer
        val adCollector: AdCollector = muxStatsExoPlayer.adCollector
        when (adEvent) {
            is DorisAdEvent.AdBreakStarted -> {
                adCollector.onStartPlayingAds()
                dispatchEvent(exoPlayer, adCollector, AdBreakStartEvent(null), adEvent)
            }

            is DorisAdEvent.AdLoaded -> {
                dispatchEvent(exoPlayer, adCollector, AdResponseEvent(null), adEvent)
            }

            is DorisAdEvent.AdStarted -> {
                // Start sends play then playing, the same pair that resume sends.
                dispatchEvent(exoPlayer, adCollector, AdPlayEvent(null), adEvent)
                dispatchEvent(exoPlayer, adCollector, AdPlayingEvent(null), adEvent)
            }

            is DorisAdEvent.AdFirstQuartile -> {
                dispatchEvent(exoPlayer, adCollector, AdFirstQuartileEvent(null), adEvent)
            }

            is DorisAdEvent.AdMidpoint -> {
                dispatchEvent(exoPlayer, adCollector, AdMidpointEvent(null), adEvent)
            }

            is DorisAdEvent.AdThirdQuartile -> {
                dispatchEvent(exoPlayer, adCollector, AdThirdQuartileEvent(null), adEvent)
            }

            is DorisAdEvent.AdPaused -> {
                // A pause at position 0 while the player is not set to play is not reported.
                if (exoPlayer.playWhenReady || exoPlayer.currentPosition != 0L) {
                    dispatchEvent(exoPlayer, adCollector, AdPauseEvent(null), adEvent)
                }
            }

            is DorisAdEvent.AdResumed -> {
                adCollector.onStartPlayingAds()
                dispatchEvent(exoPlayer, adCollector, AdPlayEvent(null), adEvent)
                dispatchEvent(exoPlayer, adCollector, AdPlayingEvent(null), adEvent)
            }

            is DorisAdEvent.AdEnded, is DorisAdEvent.AdSkipped -> {
                // Skipped ads are reported as ended, since both map to AdEndedEvent.
                dispatchEvent(exoPlayer, adCollector, AdEndedEvent(null), adEvent)
            }

            is DorisAdEvent.AdBreakEnded -> {
                dispatchEvent(exoPlayer, adCollector, AdBreakEndEvent(null), adEvent)
                adCollector.onFinishPlayingAds(exoPlayer.playWhenReady && exoPlayer.playbackState == Player.STATE_READY)
            }

            is DorisAdEvent.Error -> {
                dispatchEvent(exoPlayer, adCollector, AdErrorEvent(null), adEvent)
            }

            else -> {}
        }
    }

    /**
     * Ad data must be attached before the collector dispatches the event.
     */
    private fun dispatchEvent(
        exoPlayer: Player,
        adCollector: AdCollector,
        muxAdEvent: AdEvent,
        dorisAdEvent: DorisAdEvent
    ) {
        setupAdViewData(
            exoPlayer = exoPlayer,
            adEvent = muxAdEvent,
            dorisAdEvent = dorisAdEvent
        )
        adCollector.dispatch(muxAdEvent)
    }

    /**
     * A fresh AdData is built for each event: the ad tag URL comes from the current media item's
     * ads configuration, and ad, creative and universal ids are set only for AdIdsEvent, staying
     * null when adIds is null.
     */
    private fun setupAdViewData(
        exoPlayer: Player,
        adEvent: AdEvent,
        dorisAdEvent: DorisAdEvent
    ) {
        val adData = AdData()
        val mediaItem = exoPlayer.currentMediaItem
        val adsConfiguration: MediaItem.AdsConfiguration? =
            mediaItem?.localConfiguration?.adsConfiguration
        adsConfiguration?.let {
            adData.adTagUrl = it.adTagUri.toString()
        }
        if (dorisAdEvent is DorisAdEvent.AdIdsEvent) {
            val adIds = dorisAdEvent.adIds
            adData.adId = adIds?.adId
            adData.adCreativeId = adIds?.creativeId
            adData.adUniversalId = adIds?.adUniversalId
        }
        adEvent.adData = adData
    }

    /**
     * The four string constants are the labels sent in customData2 by getBandwidthPolicyDataPoint.
     */
    companion object {
        private val TAG = MuxPlugin::class.java.name
        /**
         * Used when an ExoPlaybackException has no usable cause.
         */
        private const val UNKNOWN_ERROR_CODE = -1
        private const val CUSTOM_DATA_DATA_SAVER = "Data Saver"
        private const val CUSTOM_DATA_HIGHER_BANDWIDTH = "Higher Bandwidth"
        private const val CUSTOM_DATA_DATA_SAVER_AUTO = "Data Saver (Auto)"
        private const val CUSTOM_DATA_HIGHER_BANDWIDTH_AUTO = "Higher Bandwidth (Auto)"
    }
}

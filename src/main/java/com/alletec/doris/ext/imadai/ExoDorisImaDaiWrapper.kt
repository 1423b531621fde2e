/*
 * Connects one ExoPlayer to IMA's DAI stream API in both directions. Construction registers a
 * player listener and an ads-loaded listener. requestStream then sends a live or on-demand
 * request. Once IMA reports a StreamManager, it is stored and initialised, and IMA later calls
 * loadUrl so the listener can start the stitched stream. Player changes reach IMA only through the
 * callbacks IMA registered with addCallback. release removes the player listener, destroys the
 * manager and loader, and empties those callbacks.
 */
package com.alletec.doris.ext.imadai

import android.content.Context
import android.view.ViewGroup
import androidx.media3.common.C
import androidx.media3.common.Metadata
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.extractor.metadata.emsg.EventMessage
import androidx.media3.extractor.metadata.id3.TextInformationFrame
import com.alletec.doris.entity.ImaDaiProperties
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.CuePoint
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.StreamManager
import com.google.ads.interactivemedia.v3.api.StreamRequest
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer

/**
 * IMA dynamic ad insertion for one stream: asks IMA for the stream, hands the URL IMA answers (ads
 * stitched in) to the listener to play, and tells IMA the player's progress, pauses and timed
 * metadata; IMA's ad events and errors go to the listener.
 */
@UnstableApi
class ExoDorisImaDaiWrapper(
    context: Context,
    private val player: ExoPlayer,
    adViewGroup: ViewGroup,
    private val listener: Listener,
) {
    /**
     * One implementation receives ad events and errors from both the loader and the stream
     * manager, as well as the stream URL.
     */
    interface Listener : AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {
        /** IMA's stream is ready: the player plays url. */
        fun onStreamUrl(url: String)
    }

    private val sdkFactory = ImaSdkFactory.getInstance()
    /**
     * Only IMA adds and removes entries, through addCallback and removeCallback. Every player
     * event below is fanned out to each entry, so while the list is empty those events are
     * dropped. release clears it.
     */
    private val callbacks = mutableListOf<VideoStreamPlayer.VideoStreamPlayerCallback>()
    /**
     * Null until an ads-loaded event carries a manager, and null again after release. streamId and
     * allCuePoints read through it and fall back to null or an empty list.
     */
    private var streamManager: StreamManager? = null

    /**
     * This is the player IMA drives. loadUrl only passes the URL to the listener and does not
     * prepare the player itself. pause, resume and seek act directly on the ExoPlayer, and the
     * ad-break and ad-period hooks do nothing.
     */
    private val videoStreamPlayer = object : VideoStreamPlayer {
        override fun loadUrl(url: String, subtitles: MutableList<HashMap<String, String>>) = listener.onStreamUrl(url)
        override fun pause() = player.pause()
        override fun resume() = player.play()
        override fun seek(timeMs: Long) = player.seekTo(timeMs)
        override fun addCallback(callback: VideoStreamPlayer.VideoStreamPlayerCallback) {
            callbacks += callback
        }
        override fun removeCallback(callback: VideoStreamPlayer.VideoStreamPlayerCallback) {
            callbacks -= callback
        }
        override fun onAdBreakStarted() {}
        override fun onAdBreakEnded() {}
        override fun onAdPeriodStarted() {}
        override fun onAdPeriodEnded() {}
        // While the duration is unknown, IMA is told the time is not ready. Otherwise, position
        // 12000 ms in a 600000 ms stream is reported as VideoProgressUpdate(12000, 600000).
        override fun getContentProgress(): VideoProgressUpdate =
            if (player.duration == C.TIME_UNSET) VideoProgressUpdate.VIDEO_TIME_NOT_READY
            else VideoProgressUpdate(player.currentPosition, player.duration)
        // Player volume runs from 0.0 to 1.0, while IMA takes a whole percent, truncated: 0.755
        // becomes 75.
        override fun getVolume(): Int = (player.volume * 100).toInt()
    }

    private val playerListener = object : Player.Listener {
        /** IMA follows a live stream's ads by its timed metadata (ID3 TXXX frames, DAI event messages). */
        override fun onMetadata(metadata: Metadata) {
            // Each entry is checked on its own, so one Metadata can produce several texts. Entries
            // other than a TXXX frame with a first value, or an event message of DAI_SCHEME, are
            // skipped by continue.
            for (i in 0 until metadata.length()) {
                val text = when (val entry = metadata[i]) {
                    is TextInformationFrame -> entry.values.firstOrNull()?.takeIf { entry.id == "TXXX" }
                    is EventMessage -> String(entry.messageData, Charsets.UTF_8).takeIf { entry.schemeIdUri == DAI_SCHEME }
                    else -> null
                } ?: continue
                callbacks.forEach { it.onUserTextReceived(text) }
            }
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            // Every playWhenReady change, whatever its reason, counts as a resume or pause for
            // IMA.
            callbacks.forEach { if (playWhenReady) it.onResume() else it.onPause() }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // Only the ended state is passed on; buffering and ready states are not reported.
            if (playbackState == Player.STATE_ENDED) callbacks.forEach { it.onContentComplete() }
        }
    }

    /**
     * Built during construction, before init, because init adds listeners to it. Its display
     * container puts ad UI in adViewGroup and controls playback through videoStreamPlayer.
     */
    private val adsLoader: AdsLoader = sdkFactory.createAdsLoader(
        context,
        sdkFactory.createImaSdkSettings(),
        ImaSdkFactory.createStreamDisplayContainer(adViewGroup, videoStreamPlayer),
    )

    init {
        player.addListener(playerListener)
        adsLoader.addAdErrorListener(listener)
        // A loaded event without a stream manager is ignored. Otherwise the manager is stored and
        // given the listener for events and errors before init() is called.
        adsLoader.addAdsLoadedListener { event ->
            val manager = event.streamManager ?: return@addAdsLoadedListener
            streamManager = manager
            manager.addAdEventListener(listener)
            manager.addAdErrorListener(listener)
            manager.init()
        }
    }

    /**
     * Null before IMA has loaded the stream and after release.
     */
    val streamId: String? get() = streamManager?.streamId

    /** Every ad break of the stream, as IMA last gave them. */
    val allCuePoints: List<CuePoint> get() = streamManager?.cuePoints ?: emptyList()

    /** Asks IMA for the stream: a live one by asset key, else an on-demand one. */
    fun requestStream(properties: ImaDaiProperties, format: StreamRequest.StreamFormat) {
        // Any asset key makes this a live request, whatever the other ids are. For on-demand,
        // missing content source or video ids go through orEmpty.
        val request = if (properties.assetKey != null) {
            sdkFactory.createLiveStreamRequest(properties.assetKey, properties.apiKey)
        } else {
            sdkFactory.createVodStreamRequest(properties.contentSourceId.orEmpty(), properties.videoId.orEmpty(), properties.apiKey)
        }
        request.setFormat(format)
        // Ad tag parameters are set only when present; with null, the request keeps whatever IMA
        // puts there by default.
        properties.adTagParameters?.let { request.setAdTagParameters(it) }
        adsLoader.requestStream(request)
    }

    /**
     * Player events are stopped first, then the manager and loader are freed. Nothing adds the
     * player listener back, so after this no player event reaches IMA.
     */
    fun release() {
        player.removeListener(playerListener)
        streamManager?.destroy()
        streamManager = null
        adsLoader.release()
        callbacks.clear()
    }

    private companion object {
        /**
         * Event messages with this scheme id have their data decoded as UTF-8 and passed to IMA as
         * user text.
         */
        const val DAI_SCHEME = "urn:google:dai:2018"
    }
}

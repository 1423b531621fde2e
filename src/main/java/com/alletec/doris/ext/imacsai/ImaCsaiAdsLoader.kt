/*
 * Feeds IMA client-side ads into ExoPlayer's ad insertion. AdsMediaSource calls start, which
 * requests the ad tag from IMA. The returned cue points become the groups of an AdPlaybackState,
 * and each ad IMA loads through the VideoAdPlayer is placed in its slot as a media item. Every
 * state change goes through publish, which keeps the current state and forwards it to
 * AdsMediaSource. IMA drives play, pause and stop; player events mark ads played and report their
 * end to IMA, while a ticker reports progress.
 */
package com.alletec.doris.ext.imacsai

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.AdPlaybackState
import androidx.media3.common.AdViewProvider
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import java.io.IOException
import kotlin.math.roundToLong
import com.google.ads.interactivemedia.v3.api.AdsLoader as ImaAdsLoader

/**
 * Client-side ads through the IMA SDK, played by ExoPlayer in the content's ad groups: the ad tag
 * (VAST/VMAP) is requested from IMA, its cue points become the ad groups, each ad IMA loads becomes
 * the media of its slot, and ExoPlayer's progress through an ad is reported back to IMA (start,
 * progress, end) so IMA tracks it and raises its ad events, which go to the given listeners.
 */
@UnstableApi
class ImaCsaiAdsLoader(
    private val context: Context,
    private val adEventListener: AdEvent.AdEventListener,
    private val adErrorListener: AdErrorEvent.AdErrorListener,
) : AdsLoader {

    private val sdkFactory = ImaSdkFactory.getInstance()
    /**
     * Main-looper handler that runs the progress ticker.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * IMA's callbacks, registered through the VideoAdPlayer; each lifecycle report (loaded, play,
     * pause, progress, end, error) goes to every one of them.
     */
    private val adCallbacks = mutableListOf<VideoAdPlayer.VideoAdPlayerCallback>()
    /** Each ad IMA loaded and its slot: ad group and index in the group. */
    private val adSlots = HashMap<AdMediaInfo, Pair<Int, Int>>()

    private var player: Player? = null
    private var eventListener: AdsLoader.EventListener? = null
    private var imaLoader: ImaAdsLoader? = null
    private var adsManager: AdsManager? = null
    /**
     * The state last published; NONE before start and after release.
     */
    private var adPlaybackState = AdPlaybackState.NONE
    /**
     * The ad IMA last asked to play, until it is stopped or ExoPlayer leaves it; the ticker stops
     * when it is null.
     */
    private var playingAd: AdMediaInfo? = null
    /**
     * True between pauseAd and the next playAd, so playAd can report a resume.
     */
    private var adPaused = false

    /**
     * Reports the playing ad's progress every PROGRESS_INTERVAL_MS; the chain ends by itself once
     * playingAd is null.
     */
    private val progressTicker: Runnable = object : Runnable {
        override fun run() {
            val ad = playingAd ?: return
            val update = videoAdPlayer.adProgress
            adCallbacks.forEach { it.onAdProgress(ad, update) }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    private val playerListener = object : Player.Listener {
        // Every batch of player events is checked for ExoPlayer leaving an ad.
        override fun onEvents(player: Player, events: Player.Events) = followPlayer(player)
    }

    /**
     * The ad player IMA drives: loads fill slots in the AdPlaybackState, while playback itself
     * stays with ExoPlayer.
     */
    private val videoAdPlayer: VideoAdPlayer = object : VideoAdPlayer {
        override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
            adCallbacks += callback
        }

        override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
            adCallbacks -= callback
        }

        override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) {
            // A pod whose time offset matches no cue point group is dropped, and IMA gets no
            // onLoaded for it.
            val group = groupIndexOf(adPodInfo)
            if (group == C.INDEX_UNSET) return
            val index = adPodInfo.adPosition - 1
            adSlots[adMediaInfo] = group to index
            var state = adPlaybackState
            // The count is set once, from the first ad loaded for the group; coerceAtLeast keeps
            // the slot inside it, e.g. position 3 with totalAds 2 gives a count of 3.
            if (state.getAdGroup(group).count == C.LENGTH_UNSET) {
                state = state.withAdCount(group, adPodInfo.totalAds.coerceAtLeast(index + 1))
            }
            // The slot becomes available with the ad's URL, which AdsMediaSource turns into the
            // ad's media source.
            publish(state.withAvailableAdMediaItem(group, index, MediaItem.fromUri(adMediaInfo.url)))
            adCallbacks.forEach { it.onLoaded(adMediaInfo) }
        }

        override fun playAd(adMediaInfo: AdMediaInfo) {
            // The same ad while paused is a resume; anything else is a fresh play.
            val resumed = playingAd == adMediaInfo && adPaused
            playingAd = adMediaInfo
            adPaused = false
            adCallbacks.forEach { if (resumed) it.onResume(adMediaInfo) else it.onPlay(adMediaInfo) }
            // Removing first keeps a single ticker chain running.
            handler.removeCallbacks(progressTicker)
            handler.post(progressTicker)
            player?.play()
        }

        override fun pauseAd(adMediaInfo: AdMediaInfo) {
            // A pause for an ad other than the playing one is ignored.
            if (playingAd != adMediaInfo) return
            adPaused = true
            handler.removeCallbacks(progressTicker)
            adCallbacks.forEach { it.onPause(adMediaInfo) }
            player?.pause()
        }

        override fun stopAd(adMediaInfo: AdMediaInfo) {
            val slot = adSlots[adMediaInfo]
            if (playingAd == adMediaInfo) {
                playingAd = null
                handler.removeCallbacks(progressTicker)
            }
            // An ad stopped before its end (skipped, or stopped by IMA) is not played again.
            if (slot != null && adPlaybackState.getAdGroup(slot.first).states.getOrNull(slot.second) == AdPlaybackState.AD_STATE_AVAILABLE) {
                // A slot still AVAILABLE was never left by ExoPlayer, since followPlayer marks a
                // left slot as played first.
                publish(adPlaybackState.withSkippedAd(slot.first, slot.second))
            }
        }

        override fun release() {}

        // Not ready unless ExoPlayer is in an ad with a known duration; otherwise the ad's
        // position and duration in ms.
        override fun getAdProgress(): VideoProgressUpdate {
            val player = player ?: return VideoProgressUpdate.VIDEO_TIME_NOT_READY
            if (playingAd == null || !player.isPlayingAd || player.duration == C.TIME_UNSET) {
                return VideoProgressUpdate.VIDEO_TIME_NOT_READY
            }
            return VideoProgressUpdate(player.currentPosition, player.duration)
        }

        // Player volume 0 to 1 scaled to 0 to 100, e.g. 0.5 gives 50; with no player it reports
        // 100.
        override fun getVolume(): Int = ((player?.volume ?: 1f) * 100).toInt()
    }

    /** The ad group and index ExoPlayer was last seen playing, to tell when an ad ended. */
    private var lastAdSlot: Pair<Int, Int>? = null

    /**
     * Only stored; the player listener is added in start, so the player must be set before start.
     */
    override fun setPlayer(player: Player?) {
        this.player = player
    }

    override fun setSupportedContentTypes(vararg contentTypes: Int) {}

    override fun start(
        adsMediaSource: AdsMediaSource,
        adTagDataSpec: DataSpec,
        adsId: Any,
        adViewProvider: AdViewProvider,
        eventListener: AdsLoader.EventListener,
    ) {
        this.eventListener = eventListener
        player?.addListener(playerListener)
        // A second start on the same loader reuses the IMA loader and manager instead of
        // requesting the ads again.
        if (imaLoader != null) {
            // Back from the background: the ads already known are given again.
            if (adPlaybackState != AdPlaybackState.NONE) eventListener.onAdPlaybackState(adPlaybackState)
            adsManager?.resume()
            return
        }
        // An empty state carrying the ads id, until IMA's cue points arrive.
        adPlaybackState = AdPlaybackState(adsId)
        // Throws IllegalStateException when the view provider has no view group.
        val container = ImaSdkFactory.createAdDisplayContainer(
            checkNotNull(adViewProvider.adViewGroup) { "No view group for the ads" },
            videoAdPlayer,
        )
        val loader = sdkFactory.createAdsLoader(context, sdkFactory.createImaSdkSettings(), container)
        loader.addAdErrorListener { onAdError(it) }
        loader.addAdsLoadedListener { loaded ->
            val manager = loaded.adsManager ?: return@addAdsLoadedListener
            adsManager = manager
            manager.addAdErrorListener { onAdError(it) }
            manager.addAdEventListener { onAdEvent(it) }
            // The cue points replace the empty state, one group per cue point.
            publish(AdPlaybackState(adsId, *cuePointsUs(manager.adCuePoints)))
            // init comes after the groups are published, so ads the manager loads find their
            // groups in groupIndexOf.
            manager.init(sdkFactory.createAdsRenderingSettings().apply { enablePreloading = true })
        }
        imaLoader = loader
        loader.requestAds(
            sdkFactory.createAdsRequest().apply {
                setAdTagUrl(adTagDataSpec.uri.toString())
                // IMA reads content progress from here to time its breaks.
                setContentProgressProvider { contentProgress() }
            },
        )
    }

    /**
     * Detaches from the player and pauses IMA during an ad; publish keeps storing state with no
     * listener, and start sends it again.
     */
    override fun stop(adsMediaSource: AdsMediaSource, eventListener: AdsLoader.EventListener) {
        player?.removeListener(playerListener)
        if (playingAd != null) adsManager?.pause()
        this.eventListener = null
    }

    /** Skips the playing ad, when IMA allows it. */
    fun skipAd() {
        adsManager?.skip()
    }

    override fun handlePrepareComplete(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int) {}

    override fun handlePrepareError(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int, exception: IOException) {
        // The failed slot is marked so ExoPlayer passes over it, and IMA is told that the matching
        // ad errored.
        publish(adPlaybackState.withAdLoadError(adGroupIndex, adIndexInAdGroup))
        adSlots.entries.firstOrNull { it.value == adGroupIndex to adIndexInAdGroup }?.key?.let { ad ->
            adCallbacks.forEach { it.onError(ad) }
        }
    }

    /**
     * Drops every IMA object and all slots, so a later start builds a fresh loader and requests
     * the ads again.
     */
    override fun release() {
        handler.removeCallbacksAndMessages(null)
        player?.removeListener(playerListener)
        adsManager?.destroy()
        adsManager = null
        imaLoader?.release()
        imaLoader = null
        adSlots.clear()
        playingAd = null
        adPlaybackState = AdPlaybackState.NONE
    }

    /**
     * Each event is handled here first, then always forwarded to the listener.
     */
    private fun onAdEvent(event: AdEvent) {
        when (event.type) {
            // An ad is ready: IMA plays it once asked to start.
            AdEvent.AdEventType.LOADED -> adsManager?.start()
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                // A break IMA gave up on (nothing to play, or an error) is skipped, so content
                // does not wait for it.
                val group = player?.let { adPlaybackState.getAdGroupIndexForPositionUs(it.contentPosition * 1000, C.TIME_UNSET) }
                // Content position in ms times 1000 is the µs the AdPlaybackState uses; only a
                // group with unplayed ads is skipped, so a fully played break keeps its state.
                if (group != null && group != C.INDEX_UNSET && adPlaybackState.getAdGroup(group).hasUnplayedAds()) {
                    publish(adPlaybackState.withSkippedAdGroup(group))
                }
            }
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> imaLoader?.contentComplete()
            else -> Unit
        }
        adEventListener.onAdEvent(event)
    }

    private fun onAdError(event: AdErrorEvent) {
        // Ads that cannot be had are dropped; content plays on.
        var state = adPlaybackState
        // With a manager only the failed break goes: the one playing, else the one being loaded.
        val failedGroup = playingAd?.let { adSlots[it]?.first } ?: loadingGroup()
        // Without a manager the ad request itself failed, so every group with unplayed or
        // uncounted ads is skipped; with one, a failedGroup of INDEX_UNSET skips nothing.
        for (group in 0 until state.adGroupCount) {
            if (adsManager != null && group != failedGroup) continue
            if (state.getAdGroup(group).hasUnplayedAds() || state.getAdGroup(group).count == C.LENGTH_UNSET) {
                state = state.withSkippedAdGroup(group)
            }
        }
        // Before start the state is NONE, and nothing is published.
        if (state != AdPlaybackState.NONE) publish(state)
        adErrorListener.onAdError(event)
    }

    /** Tells IMA an ad ended when ExoPlayer leaves it. */
    private fun followPlayer(player: Player) {
        // The slot is null while content plays.
        val slot = if (player.isPlayingAd) player.currentAdGroupIndex to player.currentAdIndexInAdGroup else null
        val previous = lastAdSlot
        lastAdSlot = slot
        // Only a change away from an ad slot means that ad ended, e.g. going from (0,0) to (0,1),
        // or to content, ends ad (0,0).
        if (previous == null || previous == slot) return
        val ad = adSlots.entries.firstOrNull { it.value == previous }?.key ?: return
        // Marked played only while still available, so a skipped or failed slot keeps its state.
        if (adPlaybackState.getAdGroup(previous.first).states.getOrNull(previous.second) == AdPlaybackState.AD_STATE_AVAILABLE) {
            publish(adPlaybackState.withPlayedAd(previous.first, previous.second))
        }
        if (playingAd == ad) {
            playingAd = null
            handler.removeCallbacks(progressTicker)
        }
        adCallbacks.forEach { it.onEnded(ad) }
    }

    /**
     * Values in ms; not ready during ads, so IMA only ever sees content progress.
     */
    private fun contentProgress(): VideoProgressUpdate {
        val player = player ?: return VideoProgressUpdate.VIDEO_TIME_NOT_READY
        val duration = player.contentDuration
        if (player.isPlayingAd || duration == C.TIME_UNSET) return VideoProgressUpdate.VIDEO_TIME_NOT_READY
        return VideoProgressUpdate(player.contentPosition, duration)
    }

    /** The ad group of a pod: by its time offset (a negative offset is the post-roll). */
    private fun groupIndexOf(adPodInfo: AdPodInfo): Int {
        // IMA's time offset is in seconds, e.g. 30.0 gives 30_000_000 µs; the rounding matches
        // cuePointsUs, so the exact comparison finds the group.
        val timeUs = if (adPodInfo.timeOffset < 0) C.TIME_END_OF_SOURCE else (adPodInfo.timeOffset * 1_000_000).roundToLong()
        for (group in 0 until adPlaybackState.adGroupCount) {
            if (adPlaybackState.getAdGroup(group).timeUs == timeUs) return group
        }
        return C.INDEX_UNSET
    }

    /** The break at the content position with ads still to play, else the next one after it. */
    private fun loadingGroup(): Int {
        // INDEX_UNSET when there is no player.
        val positionUs = (player ?: return C.INDEX_UNSET).contentPosition * 1000
        val group = adPlaybackState.getAdGroupIndexForPositionUs(positionUs, C.TIME_UNSET)
        return if (group != C.INDEX_UNSET) group else adPlaybackState.getAdGroupIndexAfterPositionUs(positionUs, C.TIME_UNSET)
    }

    /**
     * TIME_END_OF_SOURCE is Long.MIN_VALUE, so sorting it as Long.MAX_VALUE puts the post-roll
     * last: cue points [30.0, 0.0, -1.0] give [0, 30_000_000, TIME_END_OF_SOURCE].
     */
    private fun cuePointsUs(cuePoints: List<Float>): LongArray =
        cuePoints.map { if (it < 0) C.TIME_END_OF_SOURCE else (it.toDouble() * 1_000_000).roundToLong() }
            .sortedBy { if (it == C.TIME_END_OF_SOURCE) Long.MAX_VALUE else it }.toLongArray()

    /**
     * The only writer of adPlaybackState after start; with no event listener (after stop) the
     * state is only stored.
     */
    private fun publish(state: AdPlaybackState) {
        adPlaybackState = state
        eventListener?.onAdPlaybackState(state)
    }

    private companion object {
        const val PROGRESS_INTERVAL_MS = 200L
    }
}

/*
 * Routes one player API to one of three players: the cast player while a cast session is active,
 * an audio-only player when the loader reports audio-only content, and the local ExoDoris player
 * otherwise. Plain controls and getters are forwarded through activePlayer, which is recomputed on
 * every access from currentCastState and isAudioOnly. Loading goes through a DorisSourceLoader.
 * The last ResolvableSource is kept so it can be rebuilt with a new start position, tracks or
 * queue item and then reloaded. Cast state callbacks move the output, the ad listener and the
 * playback position between the local and cast players when a session connects or drops.
 */
package com.alletec.doris

import android.content.Context
import android.graphics.Bitmap
import android.view.View

import com.alletec.doris.analytics.playback.PlaybackStats
import com.alletec.doris.audio.DorisAudioPlayer
import com.alletec.doris.chromecast.CastPlayer
import com.alletec.doris.chromecast.CastState
import com.alletec.doris.chromecast.isConnectedOrConnecting
import com.alletec.doris.chromecast.isActive
import com.alletec.doris.chromecast.isNotConnected
import com.alletec.doris.chromecast.util.CastUtil
import com.alletec.doris.common.ad.AdGlobalSettings
import com.alletec.doris.common.ad.sdk.AdvertBreak
import com.alletec.doris.common.ad.sdk.AdvertNonLinearClip
import com.alletec.doris.common.ad.sdk.AdvertSessionManager
import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.entity.Queue
import com.alletec.doris.entity.QueueItem
import com.alletec.doris.entity.SmartSubtitleMapping
import com.alletec.doris.entity.Track
import com.alletec.doris.entity.VideoType
import com.alletec.doris.service.ActivityLifecycleService.Companion.isInForeground
import com.alletec.doris.service.ServiceContainer
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.SourceResolver
import com.alletec.doris.sourceresolver.data.ContentMetadata
import com.alletec.doris.trackselection.DorisTrackPreferences
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastStateListener
import com.google.common.collect.ImmutableList
import com.newrelic.agent.android.instrumentation.LogInstrumentation

class DorisMultiPlayer(
    context: Context,
    val isChromecastEnabled: Boolean,
    val localPlayer: ExoDoris,
    val castPlayer: CastPlayer,
    val audioPlayer: DorisAudioPlayer,
    private val serviceContainer: ServiceContainer,
    private var playerOutput: DorisPlayerOutput? = null
) : SimpleDorisPlayer, CastStateListener {
    /**
     * Chosen by activePlaybackMode and handed to the source loader, so that a load targets either
     * the cast receiver or the on-device players.
     */
    enum class PlaybackMode {
        local,
        cast
    }

    /**
     * Receives cast metadata before the stored source is rebuilt from it.
     */
    interface OnCastMetadataListener {
        fun onCastMetadataUpdated(contentMetadata: ContentMetadata)
    }

    var onCastMetadataListener: OnCastMetadataListener? = null

    /**
     * May be null, in which case no cast state listener is registered and currentCastState stays
     * NOT_CONNECTED.
     */
    private val castContext: CastContext? = CastUtil.obtainCastContext(context)
    private var currentCastState = CastState.NOT_CONNECTED
    /**
     * Remembered so that the listener can be moved between the local and cast players when the
     * cast state changes.
     */
    private var adListener: AdvertSessionManager.EventListener? = null
    private val sourceLoader: DorisSourceLoader
    /**
     * Last source that was loaded or rebuilt, and the base for reloads and queue moves; stays null
     * until load is called or a cast disconnect recovers it from the receiver.
     */
    private var resolvableSource: ResolvableSource? = null
    /**
     * Reused for reloads and queue moves, which do not receive a listener of their own.
     */
    private var sourceResolverListener: SourceResolver.Result? = null
    /**
     * Decides whether connectedToCast resumes the current content on the receiver;
     * connectingToCast overwrites it, and stop clears it.
     */
    private var reloadAfterConnectedToCast = false
    /**
     * Set from the loader's callback; it picks the audio player over the local player whenever no
     * cast session is active.
     */
    private var isAudioOnly = false

    init {
        sourceLoader = DorisSourceLoader(
            context,
            localPlayer,
            castPlayer,
            audioPlayer,
            serviceContainer.sourceResolver,
            serviceContainer.queueService
        )
        // Starts as true, so a first state change that goes straight to CONNECTED, without passing
        // through connectingToCast, still reloads the content.
        reloadAfterConnectedToCast = true
        if (isChromecastEnabled) {
            castContext?.addCastStateListener(this)
            // The state is read after the listener is registered, so the stored state comes from
            // this read rather than from a callback.
            currentCastState = CastUtil.getCurrentCastState(context)
        }

        // Runs after the initial cast state is known, so that the output is bound to the cast
        // player if a session already exists.
        bindOutput(playerOutput)

        // Reports a session that existed before construction, since no state-change callback will
        // arrive for it.
        when (currentCastState) {
            CastState.CONNECTING -> {
                playerOutput?.onPlayerEvent(DorisPlayerEvent.CastConnecting)
            }

            CastState.CONNECTED -> {
                playerOutput?.onPlayerEvent(DorisPlayerEvent.CastConnected)
            }

            else -> {
                // Do nothing
            }
        }

        // Keeps the stored source in step with what the receiver is playing, so that a later
        // disconnect resumes the right item.
        castPlayer.setMetadataListener(object : CastPlayer.OnMetadataListener {
            override fun onMetadataUpdated(contentMetadata: ContentMetadata) {
                onCastMetadataListener?.onCastMetadataUpdated(contentMetadata)
                // Without a stored source there is nothing to update; the external listener has
                // already been told.
                val resolvableSource = resolvableSource ?: return
                // The source counts as live when it has a limited seek range or when the receiver
                // reports live content, so limited-range content stays live even if the metadata
                // says otherwise.
                this@DorisMultiPlayer.resolvableSource = ResolvableSource.Builder(resolvableSource)
                    .setId(contentMetadata.id)
                    .setIsLive(resolvableSource.limitedSeekRange != null || contentMetadata.isLive)
                    .build()
            }
        })
    }

    /**
     * Stores the source and the listener for later reloads, then loads on the cast or local side,
     * depending on the cast state at the moment of the call.
     */
    fun load(
        resolvableSource: ResolvableSource,
        autoPlay: Boolean,
        listener: SourceResolver.Result?
    ) {
        this.resolvableSource = resolvableSource
        sourceResolverListener = listener
        val listenerWrapper =
            LoadListenerWrapper(listener, this)
        // The trailing lambda runs once the loader knows whether the content is audio-only; the
        // output is then rebound, so it follows the switch between the audio player and the local
        // player.
        sourceLoader.load(
            activePlaybackMode, resolvableSource, autoPlay, listenerWrapper
        ) { isAudioOnly ->
            this.isAudioOnly = isAudioOnly
            bindOutput(playerOutput)
        }
    }

    override fun prepare() {
        activePlayer.prepare()
    }

    override fun reload() {
        reloadInternal()
    }

    override fun setOutput(output: DorisPlayerOutput?) {
        this.playerOutput = output
        bindOutput(output)
    }

    /**
     * The output goes to exactly one player and is cleared on the other two. The cast check uses
     * isConnectedOrConnecting, whereas activePlayer uses isActive, so the output can move to the
     * cast player as soon as a connection starts.
     */
    private fun bindOutput(output: DorisPlayerOutput?) {
        if (currentCastState.isConnectedOrConnecting) {
            audioPlayer.setOutput(null)
            localPlayer.setOutput(null)
            castPlayer.setOutput(output)
            LogInstrumentation.d(TAG, "Binding cast player output")
        } else if (isAudioOnly) {
            audioPlayer.setOutput(output)
            localPlayer.setOutput(null)
            castPlayer.setOutput(null)
            LogInstrumentation.d(TAG, "Binding audio player output")
        } else {
            audioPlayer.setOutput(null)
            localPlayer.setOutput(output)
            castPlayer.setOutput(null)
            LogInstrumentation.d(TAG, "Binding local player output")
        }
    }

    override fun play() {
        activePlayer.play()
    }

    override fun pause() {
        activePlayer.pause()
    }

    /**
     * Cancels any pending load first, so it cannot start a player after the stop. All three
     * players are then stopped, whichever is active.
     */
    override fun stop() {
        sourceLoader.cancel()
        castPlayer.stop()
        audioPlayer.stop()
        localPlayer.stop()
        // Cleared so that a later CONNECTED state reached without connectingToCast does not resume
        // this content on the receiver.
        reloadAfterConnectedToCast = false
    }

    override fun seekForward() {
        activePlayer.seekForward()
    }

    override fun seekBack() {
        activePlayer.seekBack()
    }

    override fun seekToDefaultPosition() {
        activePlayer.seekToDefaultPosition()
    }

    override fun seekTo(position: Long) {
        activePlayer.seekTo(position)
    }

    override fun seekBy(milliseconds: Long) {
        activePlayer.seekBy(milliseconds)
    }

    /**
     * On the cast side, setting the position alone does not restart playback, so the source is
     * reloaded from that position with the receiver's current text, audio and smart-subtitle
     * choices.
     */
    override fun setResumePosition(positionMs: Long) {
        activePlayer.setResumePosition(positionMs)
        if (activePlayer is CastPlayer) {
            reloadInternal(
                resumePositionMs = positionMs,
                textTrack = castPlayer.selectedSubtitleTrack,
                audioTrack = castPlayer.selectedAudioTrack,
                smartSubtitleMappings = castPlayer.trackPreferences.preferredTextLanguages
            )
        }
    }

    override fun selectTrack(track: Track) {
        activePlayer.selectTrack(track)
    }

    override fun getTracks(): List<Track> {
        return activePlayer.tracks
    }

    override fun getTrackPreferences(): DorisTrackPreferences? {
        return activePlayer.trackPreferences
    }

    override fun getSelectedSubtitleTrack(): Track? {
        return activePlayer.selectedSubtitleTrack
    }

    override fun getSelectedAudioTrack(): Track? {
        return activePlayer.selectedAudioTrack
    }

    override fun getAdGlobalSettings(): AdGlobalSettings? {
        return activePlayer.adGlobalSettings
    }

    override fun getNonLinearAdverts(): List<AdvertNonLinearClip> {
        return activePlayer.nonLinearAdverts
    }

    override fun getAdBreaks(): List<AdvertBreak> {
        return activePlayer.adBreaks
    }

    override fun getCurrentAdBreak(): AdvertBreak? {
        return activePlayer.currentAdBreak
    }

    /**
     * The previous listener is still stored while bindAdEventListener runs, so it is removed from
     * the other player before the new one replaces it.
     */
    override fun setAdEventListener(listener: AdvertSessionManager.EventListener) {
        bindAdEventListener(listener)
        this.adListener = listener
    }

    /**
     * Removes the listener only from the player that is active now.
     */
    override fun removeAdEventListener(listener: AdvertSessionManager.EventListener) {
        activePlayer.removeAdEventListener(listener)
        if (this.adListener == listener) this.adListener = null
    }

    /**
     * Attaches the listener to the player that is active now and detaches the stored listener from
     * the other player, so ad events come from one side only.
     */
    private fun bindAdEventListener(listener: AdvertSessionManager.EventListener) {
        if (activePlayer is CastPlayer) {
            this.adListener?.let { localPlayer.removeAdEventListener(it) }
            castPlayer.setAdEventListener(listener)
        } else {
            this.adListener?.let { castPlayer.removeAdEventListener(it) }
            localPlayer.setAdEventListener(listener)
        }
    }

    override fun getContentTimeFromStreamTime(
        streamTimeMs: Long,
        timeApplyLimitedSeekRange: Boolean
    ): Long {
        return activePlayer.getContentTimeFromStreamTime(
            streamTimeMs,
            timeApplyLimitedSeekRange
        )
    }

    override fun getStreamTimeFromContentTime(
        contentTimeMs: Long,
        timeApplyLimitedSeekRange: Boolean
    ): Long {
        return activePlayer.getStreamTimeFromContentTime(
            contentTimeMs,
            timeApplyLimitedSeekRange
        )
    }

    override fun getPlayheadTimeFromStreamTime(streamTimeMs: Long): Long {
        return activePlayer.getPlayheadTimeFromStreamTime(streamTimeMs)
    }

    override fun getStreamTimeFromPlayheadTime(playheadTimeMs: Long): Long {
        return activePlayer.getStreamTimeFromPlayheadTime(playheadTimeMs)
    }

    override fun getCurrentPosition(): Long {
        return activePlayer.currentPosition
    }

    override fun getBufferedPosition(): Long {
        return activePlayer.bufferedPosition
    }

    override fun getDuration(): Long {
        return activePlayer.duration
    }

    override fun getContentPosition(): Long {
        return activePlayer.contentPosition
    }

    override fun getContentBufferedPosition(): Long {
        return activePlayer.contentBufferedPosition
    }

    override fun getContentDuration(): Long {
        return activePlayer.contentDuration
    }

    override fun getStreamPosition(timeApplyLimitedSeekRange: Boolean): Long {
        return activePlayer.getStreamPosition(timeApplyLimitedSeekRange)
    }

    override fun getStreamBufferedPosition(timeApplyLimitedSeekRange: Boolean): Long {
        return activePlayer.getStreamBufferedPosition(timeApplyLimitedSeekRange)
    }

    override fun getStreamDuration(timeApplyLimitedSeekRange: Boolean): Long {
        return activePlayer.getStreamDuration(timeApplyLimitedSeekRange)
    }

    override fun getWindowStartTime(): Long {
        return activePlayer.windowStartTime
    }

    override fun isPlayingAd(): Boolean {
        return activePlayer.isPlayingAd
    }

    override fun skipAd() {
        activePlayer.skipAd()
    }

    override fun getCurrentVideoType(): VideoType {
        return activePlayer.currentVideoType
    }

    override fun activateMediaSession() {
        activePlayer.activateMediaSession()
    }

    override fun deactivateMediaSession() {
        activePlayer.deactivateMediaSession()
    }

    /**
     * Unregisters the metadata and cast state listeners, so no callbacks reach a released
     * instance.
     */
    override fun release() {
        sourceLoader.cancel()
        localPlayer.release()
        castPlayer.setMetadataListener(null)
        castPlayer.release()
        castContext?.removeCastStateListener(this)
        audioPlayer.release()
        // Reset so that a later bindOutput or activePlayer lookup falls back to the local player.
        isAudioOnly = false
    }

    override fun setPlaybackSpeed(speed: Float) {
        activePlayer.setPlaybackSpeed(speed)
    }

    override fun getPlaybackSpeed(): Float {
        return activePlayer.playbackSpeed
    }

    /**
     * Always goes to the audio or local player, even during a cast session, while
     * getBandwidthPolicy reads the active player.
     */
    override fun setBandwidthPolicy(bandwidthPolicy: BandwidthPolicy) {
        activeLocalPlayer.setBandwidthPolicy(bandwidthPolicy)
    }

    override fun getBandwidthPolicy(): BandwidthPolicy {
        return activePlayer.bandwidthPolicy
    }

    override fun setStreamSessionId(streamId: String?) {
        activePlayer.setStreamSessionId(streamId)
    }

    override fun requestPreviewImage(positionMs: Long): Bitmap? {
        return activePlayer.requestPreviewImage(positionMs)
    }

    override fun requestPlaybackStats(): PlaybackStats {
        return activePlayer.requestPlaybackStats()
    }

    override fun hasNext(): Boolean {
        return activePlayer.hasNext()
    }

    override fun hasPrevious(): Boolean {
        return activePlayer.hasPrevious()
    }

    /**
     * Only acts when hasNext is true, which is taken to mean that headIndex + 1 is inside items;
     * with headIndex 2 the item at index 3 is chosen.
     */
    override fun playNext() {
        if (activePlayer.hasNext()) {
            val queue: Queue<QueueItem> = activePlayer.queue
            val nextItem = queue.items[queue.headIndex + 1]
            // Without a stored source there is nothing to build the next item from, and the call
            // does nothing.
            resolvableSource?.let {
                val resolvableSource = createResolvableSource(nextItem, it)
                this.resolvableSource = resolvableSource
                // The receiver moves through its own queue. Locally, the player is paused, a
                // position change and the new item are reported, and the rebuilt source is loaded
                // with autoplay.
                if (activePlayer is CastPlayer) {
                    castPlayer.playNext()
                } else {
                    activePlayer.pause()
                    playerOutput?.onPlayerEvent(DorisPlayerEvent.PositionChanged())
                    playerOutput?.onPlayerEvent(DorisPlayerEvent.PlaylistLoadItem(nextItem))
                    load(resolvableSource, true, sourceResolverListener)
                }
            }
        }
    }

    /**
     * Mirrors playNext with headIndex - 1, guarded by hasPrevious; with headIndex 2 the item at
     * index 1 is chosen.
     */
    override fun playPrevious() {
        if (activePlayer.hasPrevious()) {
            val queue: Queue<QueueItem> = activePlayer.queue
            val previousItem = queue.items[queue.headIndex - 1]
            resolvableSource?.let {
                val resolvableSource = createResolvableSource(previousItem, it)
                this.resolvableSource = resolvableSource
                if (activePlayer is CastPlayer) {
                    castPlayer.playPrevious()
                } else {
                    activePlayer.pause()
                    playerOutput?.onPlayerEvent(DorisPlayerEvent.PositionChanged())
                    playerOutput?.onPlayerEvent(DorisPlayerEvent.PlaylistLoadItem(previousItem))
                    load(resolvableSource, true, sourceResolverListener)
                }
            }
        }
    }

    /**
     * Looks up the first item whose id matches; an unknown id does nothing.
     */
    override fun playFromQueue(contentId: String) {
        // Load some other content without replacing the queue, so let's just set the item and
        // start playing
        val item = activePlayer.queue.items.firstOrNull { it.id == contentId }
        if (item != null) {
            resolvableSource?.let {
                val resolvableSource = createResolvableSource(item, it)
                this.resolvableSource = resolvableSource
                if (activePlayer is CastPlayer) {
                    castPlayer.playFromQueue(contentId)
                } else {
                    activePlayer.pause()
                    playerOutput?.onPlayerEvent(DorisPlayerEvent.PositionChanged())
                    playerOutput?.onPlayerEvent(DorisPlayerEvent.PlaylistLoadItem(item))
                    load(resolvableSource, true, sourceResolverListener)
                }
            }
        }
    }

    /**
     * Copies the previous source, with the item's id and a start at 0, and carries over the
     * languages in use. Example: with a selected audio track in "en", the audio list becomes
     * ["en"]; with no selected track, or a track without a language, the previous source's list is
     * kept. Subtitles follow the same rule.
     */
    private fun createResolvableSource(
        item: QueueItem,
        prevResolvableSource: ResolvableSource
    ): ResolvableSource {
        val preferredAudioLanguage = selectedAudioTrack?.language
        val preferredAudioLanguages = if (preferredAudioLanguage != null) {
            ImmutableList.of(preferredAudioLanguage)
        } else {
            prevResolvableSource.preferredAudioLanguages
        }

        val preferredSubtitleLanguage = selectedSubtitleTrack?.language
        val preferredSubtitleLanguages = if (preferredSubtitleLanguage != null) {
            ImmutableList.of(preferredSubtitleLanguage)
        } else {
            prevResolvableSource.preferredTextLanguages
        }

        // Comes from the active player's track preferences, so it is null when that player has
        // none.
        val preferredSmartSubtitles =
            trackPreferences?.preferredTextLanguages

        return ResolvableSource.Builder(prevResolvableSource)
            .setId(item.id)
            .setStartFrom(0L)
            .setPreferredAudioLanguages(preferredAudioLanguages)
            .setPreferredTextLanguages(preferredSubtitleLanguages)
            .setPreferredSmartSubtitles(preferredSmartSubtitles)
            .build()
    }

    override fun isStopped(): Boolean {
        return activePlayer.isStopped
    }

    /**
     * Evaluated on every access, so consecutive calls in one method can reach different players if
     * the state changes in between. The priority order is cast, then audio, then local.
     */
    private val activePlayer: SimpleDorisPlayer
        get() = if (currentCastState.isActive) {
            castPlayer
        } else if (isAudioOnly) {
            audioPlayer
        } else {
            localPlayer
        }

    /**
     * Ignores the cast state and is used to read from, or stop, the on-device side.
     */
    private val activeLocalPlayer: SimpleDorisPlayer
        get() = if (isAudioOnly) {
            audioPlayer
        } else {
            localPlayer
        }

    private val activePlaybackMode: PlaybackMode
        get() = if (currentCastState.isActive) {
            PlaybackMode.cast
        } else {
            PlaybackMode.local
        }

    /**
     * currentCastState is updated before the handlers run, so activePlayer and activePlaybackMode
     * inside them already reflect the new state.
     */
    override fun onCastStateChanged(state: Int) {
        val newState = CastState.from(state)
        // Only a change from a connected or connecting state counts as a disconnect
        var notifyDisconnectedFromCast = currentCastState.isConnectedOrConnecting
        // Example: CONNECTED to NOT_CONNECTED gives true and runs the disconnect handler only.
        // NOT_CONNECTED to NOT_CONNECTED gives false, and the when below does nothing.
        notifyDisconnectedFromCast = notifyDisconnectedFromCast and newState.isNotConnected
        currentCastState = newState
        if (notifyDisconnectedFromCast) {
            disconnectedFromCast()
            return
        }

        when (newState) {
            CastState.CONNECTING -> {
                connectingToCast()
            }

            CastState.CONNECTED -> {
                connectedToCast()
            }

            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Whether the on-device player was running is read before stop() is called; reading it after
     * the stop would always report it as stopped. The output moves to the cast player before the
     * local stop.
     */
    private fun connectingToCast() {
        reloadAfterConnectedToCast = !activeLocalPlayer.isStopped
        playerOutput?.onPlayerEvent(DorisPlayerEvent.CastConnecting)
        bindOutput(playerOutput)
        activeLocalPlayer.stop()
    }

    private fun connectedToCast() {
        // Runs after the state update, so bindAdEventListener now sees the cast player as active
        // and moves the listener onto it.
        this.adListener?.let { bindAdEventListener(it) }
        playerOutput?.onPlayerEvent(DorisPlayerEvent.CastConnected)

        // This local shadows the property and may be the audio player.
        val localPlayer = activeLocalPlayer
        if (reloadAfterConnectedToCast) {
            val startFrom: Long
            // Receiver start positions are absolute for live content. Example: with a limited seek
            // range whose originalStartTimeMs is 1,000,000 and a local position of 30,000,
            // playback starts at 1,030,000. Live content without a range uses windowStartTime plus
            // streamPosition, and VOD content uses the plain current position.
            if (resolvableSource?.isLive == true) {
                val limitedSeekRange = resolvableSource?.limitedSeekRange
                if (limitedSeekRange != null) {
                    startFrom =
                        limitedSeekRange.originalStartTimeMs + localPlayer.currentPosition
                } else {
                    startFrom =
                        localPlayer.windowStartTime + localPlayer.streamPosition
                }
            } else {
                startFrom = localPlayer.currentPosition
            }

            val textTrack: Track? = localPlayer.selectedSubtitleTrack
            val audioTrack: Track? = localPlayer.selectedAudioTrack
            val smartSubtitleMappings: List<SmartSubtitleMapping>? =
                localPlayer.trackPreferences?.preferredTextLanguages
            // The local selections for subtitles, audio and smart subtitles are carried over to
            // the receiver, and playback starts automatically.
            reloadInternal(
                resumePositionMs = startFrom,
                autoPlay = true,
                textTrack = textTrack,
                audioTrack = audioTrack,
                smartSubtitleMappings = smartSubtitleMappings
            )
        }

        // The local surface is hidden whether or not a reload happened.
        localPlayer.surfaceView?.visibility = View.GONE
    }

    private fun disconnectedFromCast() {
        this.adListener?.let { bindAdEventListener(it) }
        playerOutput?.onPlayerEvent(DorisPlayerEvent.CastDisconnected)
        bindOutput(playerOutput)
        // Resumes locally if the receiver was still playing or a load was still running.
        if (!castPlayer.isStopped || sourceLoader.isLoading) {
            val startFrom: Long
            // Adds the range's original start to the cast position, the same absolute offset that
            // connectedToCast applies.
            if (resolvableSource?.limitedSeekRange != null) {
                startFrom =
                    resolvableSource!!.limitedSeekRange!!.originalStartTimeMs + castPlayer.currentPosition
            } else {
                startFrom = castPlayer.currentPosition
            }
            // Position and tracks are read before castPlayer.stop(), so they still describe the
            // cast session.
            val textTrack: Track? = castPlayer.selectedSubtitleTrack
            val audioTrack: Track? = castPlayer.selectedAudioTrack
            val smartSubtitleMappings: List<SmartSubtitleMapping>? =
                castPlayer.trackPreferences.preferredTextLanguages

            // When no source is stored, for example if casting was started elsewhere, a source is
            // rebuilt from the cast session's media client. When there is no client, it stays null
            // and reloadInternal loads nothing.
            if (resolvableSource == null) {
                val remoteMediaClient =
                    castContext?.sessionManager?.currentCastSession?.remoteMediaClient
                resolvableSource = if (remoteMediaClient != null) {
                    with(CastUtil) { remoteMediaClient.createResolvableSource() }
                } else {
                    null
                }
            }

            castPlayer.stop()

            reloadInternal(
                resumePositionMs = startFrom,
                autoPlay = serviceContainer.activityLifecycleService.isInForeground(),
                textTrack = textTrack,
                audioTrack = audioTrack,
                smartSubtitleMappings = smartSubtitleMappings
            )
        }

        // The surface of the audio or local player is shown again whether or not a reload
        // happened.
        activeLocalPlayer.surfaceView?.visibility = View.VISIBLE
    }

    /**
     * Rebuilds the stored source with a new start position and language preferences, then loads it
     * with the stored resolver listener. The language lists come only from the tracks passed in;
     * when a track or its language is missing, null is passed to the builder. With no stored
     * source, nothing happens.
     */
    private fun reloadInternal(
        resumePositionMs: Long = 0L,
        autoPlay: Boolean = true,
        textTrack: Track? = null,
        audioTrack: Track? = null,
        smartSubtitleMappings: List<SmartSubtitleMapping>? = null
    ) {
        resolvableSource?.let {
            resolvableSource = ResolvableSource.Builder(it)
                .setStartFrom(resumePositionMs)
                .setPreferredTextLanguages(textTrack?.language?.let { ImmutableList.of(it) })
                .setPreferredAudioLanguages(audioTrack?.language?.let { ImmutableList.of(it) })
                .setPreferredSmartSubtitles(smartSubtitleMappings)
                .build()
        }

        resolvableSource?.let {
            load(it, autoPlay, sourceResolverListener)
        }
    }

    fun onStart() {
        activePlayer.activateMediaSession()
    }

    /**
     * Only pauses and deactivates the media session when the active player is an ExoDoris; any
     * other active player, such as the cast player, keeps running.
     */
    fun onStop() {
        if (activePlayer is ExoDoris) {
            activePlayer.deactivateMediaSession()
            activePlayer.pause()
        }
    }

    /**
     * Releases every player; the instance is not reloaded after this.
     */
    fun onDestroy() {
        release()
    }

    companion object {
        /**
         * Log tag used for the output-binding messages.
         */
        val TAG: String = "DorisMultiPlayer"
    }
}

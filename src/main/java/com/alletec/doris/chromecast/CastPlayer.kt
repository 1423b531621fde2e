/*
 * Drives playback on a cast receiver and presents it as a SimpleDorisPlayer. load builds a
 * MediaInfo and load request from the Source and the bundle's custom data, then sends them through
 * the session's RemoteMediaClient. Receiver status updates come back through a registered
 * callback, which turns them into track lists and state events for the output. attachClient runs
 * before each command, so the callback and the auth message handler follow whatever client the
 * current session has. Positions, durations and time conversions come straight from the remote
 * client with no ad-time mapping, and the queue is read from the service container but moved on
 * the receiver.
 */
package com.alletec.doris.chromecast

import com.alletec.doris.entity.SeekInterval
import android.content.Context
import android.os.Bundle
import androidx.media3.common.C
import com.alletec.doris.DorisPlayerOutput
import com.alletec.doris.ExoDoris
import com.alletec.doris.SimpleDorisPlayer
import android.util.Log
import com.alletec.doris.chromecast.auth.CastAuthManager
import com.alletec.doris.chromecast.auth.messenger.handler.CastAuthMessageHandler
import com.alletec.doris.chromecast.customdata.CastCustomData
import com.alletec.doris.chromecast.metadata.CastMetadataFetcher
import com.alletec.doris.chromecast.util.CastUtil
import com.alletec.doris.common.ad.AdGlobalSettings
import com.alletec.doris.common.ad.sdk.AdvertBreak
import com.alletec.doris.common.ad.sdk.AdvertNonLinearClip
import com.alletec.doris.common.ad.sdk.AdvertSessionManager
import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.entity.Queue
import com.alletec.doris.entity.QueueItem
import com.alletec.doris.entity.Source
import com.alletec.doris.entity.State
import com.alletec.doris.entity.Track
import com.alletec.doris.entity.VideoType
import com.alletec.doris.service.ServiceContainer
import com.alletec.doris.sourceresolver.data.ContentMetadata
import com.alletec.doris.trackselection.DorisTrackPreferences
import com.alletec.doris.trackselection.TrackBuilder
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import org.json.JSONObject

/** Settings of the cast player: seek steps and the subtitle policy. */
class CastPlayerSettings private constructor(builder: Builder) {
    /**
     * The seekInterval getter picks between the VOD and live steps by whether the loaded source is
     * live.
     */
    val seekIntervalVod: SeekInterval = builder.seekIntervalVod
    val seekIntervalLive: SeekInterval = builder.seekIntervalLive
    val subtitlesPolicy: com.alletec.doris.entity.SubtitlesPolicy? = builder.subtitlesPolicy

    class Builder {
        /**
         * Both directions default to 30 seconds for VOD and live alike, so a Builder used as is
         * gives 30 000 ms forward and back.
         */
        internal var seekIntervalVod = SeekInterval(DEFAULT_SEEK_INTERVAL_MS, DEFAULT_SEEK_INTERVAL_MS)
        internal var seekIntervalLive = SeekInterval(DEFAULT_SEEK_INTERVAL_MS, DEFAULT_SEEK_INTERVAL_MS)
        internal var subtitlesPolicy: com.alletec.doris.entity.SubtitlesPolicy? = null

        /**
         * Each setter returns the Builder, so calls chain before build.
         */
        fun setSeekIntervalVod(interval: SeekInterval) = apply { seekIntervalVod = interval }
        fun setSeekIntervalLive(interval: SeekInterval) = apply { seekIntervalLive = interval }
        fun setSubtitlesPolicy(policy: com.alletec.doris.entity.SubtitlesPolicy?) = apply { subtitlesPolicy = policy }
        fun build() = CastPlayerSettings(this)
    }

    companion object {
        const val DEFAULT_SEEK_INTERVAL_MS = 30_000L
    }
}

/**
 * Plays on a cast receiver through the current cast session's RemoteMediaClient. Without cast
 * (disabled, or no Play Services) every call does nothing and the player reads as stopped.
 */
class CastPlayer(
    context: Context,
    isChromecastEnabled: Boolean,
    castAuthManager: CastAuthManager?,
    private val settings: CastPlayerSettings,
    private val serviceContainer: ServiceContainer?
) : SimpleDorisPlayer {

    interface OnMetadataListener {
        fun onMetadataUpdated(contentMetadata: ContentMetadata)
    }

    /**
     * This is null when cast is disabled or no cast context is obtained, and every remote call
     * then meets a null client and does nothing.
     */
    private val castContext: CastContext? = if (isChromecastEnabled) CastUtil.obtainCastContext(context) else null
    /**
     * Without a service container, a LocalizationService with a default Config is made, so the
     * selector and track builder still get one.
     */
    private val localizationService = serviceContainer?.localizationService
        ?: com.alletec.doris.service.LocalizationService(com.alletec.doris.service.LocalizationService.Config())
    private val trackSelector = CastTrackSelector(localizationService, settings.subtitlesPolicy)
    private val trackBuilder = TrackBuilder(localizationService)
    private val metadataFetcher = CastMetadataFetcher()
    /** Answers the receiver's login requests for the current session. */
    private val authMessageHandler = castAuthManager?.let {
        // Login failures from the receiver are only logged, and playback is not stopped.
        CastAuthMessageHandler(it, object : CastAuthMessageHandler.ErrorListener {
            override fun onError(throwable: Throwable) {
                Log.w(TAG, "Cast receiver login failed", throwable)
            }
        })
    }
    /**
     * Starts as the dummy output, so events sent before setOutput need no null checks.
     */
    private var output: DorisPlayerOutput = ExoDoris.DUMMY_PLAYER_OUTPUT
    private var metadataListener: OnMetadataListener? = null
    private val sessionManager = AdvertSessionManager(false, true)
    private var source: Source? = null
    /**
     * This stays true until a load reaches a client, and becomes true again after stop or release.
     * stop only acts, and emits STOPPED, while it is false.
     */
    private var stopped = true
    /**
     * Reset on each load, so CastStartedPlaying is sent once per loaded item, on its first PLAYING
     * status.
     */
    private var startedPlaying = false
    /**
     * Kept locally because getPlaybackSpeed returns the last value set, not the receiver's rate.
     * It starts at normal speed.
     */
    private var playbackSpeed = 1f
    /**
     * The client the callback is registered on. It is compared by identity with the session's
     * current client to detect a new session.
     */
    private var callbackClient: RemoteMediaClient? = null

    /**
     * This is read fresh on each access, so it follows session changes and is null when there is
     * no session.
     */
    private val remoteMediaClient: RemoteMediaClient?
        get() = castContext?.sessionManager?.currentCastSession?.remoteMediaClient

    private val clientCallback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() = onRemoteStatusUpdated()

        override fun onMetadataUpdated() {
            // Metadata is fetched asynchronously, and a null result is dropped instead of reaching
            // the listener.
            metadataFetcher.fetchContentMetadata(remoteMediaClient) { metadata ->
                metadata?.let { metadataListener?.onMetadataUpdated(it) }
            }
        }
    }

    fun setMetadataListener(listener: OnMetadataListener?) {
        metadataListener = listener
    }

    override fun setOutput(output: DorisPlayerOutput?) {
        // Null resets this to the dummy output, while the selector receives the raw value, null
        // included.
        this.output = output ?: ExoDoris.DUMMY_PLAYER_OUTPUT
        trackSelector.setDorisPlayerOutput(output)
    }

    /**
     * The callback is re-registered only when the client changes, so it is never added twice. On a
     * change, the old client is unregistered first and the auth handler starts on the new session.
     * Returns null when there is no session.
     */
    private fun attachClient(): RemoteMediaClient? {
        val client = remoteMediaClient
        if (client !== callbackClient) {
            callbackClient?.unregisterCallback(clientCallback)
            client?.registerCallback(clientCallback)
            callbackClient = client
            authMessageHandler?.startListening(castContext?.sessionManager?.currentCastSession)
        }
        return client
    }

    override fun load(source: Source, bundle: Bundle) {
        // The source is kept even when no client is present, so seek intervals, video type and ad
        // settings reflect it.
        this.source = source
        // With no cast session the load ends here: no request is sent and stopped keeps its value.
        val client = attachClient() ?: return
        stopped = false
        startedPlaying = false
        trackSelector.initializeForPlayback(client, source.preferredSmartSubtitles)
        // Custom data arrives as a JSON string under KEY_CUSTOM_DATA. A missing key gives null
        // custom data, and a malformed string makes JSONObject throw.
        val customData = bundle.getString(CastCustomData.KEY_CUSTOM_DATA)?.let { JSONObject(it) }
        // The content id falls back to the URL when the source has no id; for example, id null and
        // url X give content id X.
        val mediaInfo = MediaInfo.Builder(source.id ?: source.url)
            .setContentUrl(source.url)
            .setStreamType(if (source.isLive) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED)
            .apply { source.mimeType?.let { setContentType(it) } }
            .setCustomData(customData)
            .build()
        // Autoplay follows shouldPlayWhenReady. A start time is set only when the source has a
        // resume position; otherwise the receiver uses its own default.
        val request = MediaLoadRequestData.Builder()
            .setMediaInfo(mediaInfo)
            .setAutoplay(source.shouldPlayWhenReady)
            .apply { if (source.hasResumePosition()) setCurrentTime(source.resumePosition) }
            .build()
        // LOADING is reported before the request is sent, and every later state comes from status
        // updates.
        output.onPlayerEvent(DorisPlayerEvent.StateChanged(State.LOADING))
        client.load(request)
    }

    override fun load(source: Source) = load(source, Bundle())

    private fun onRemoteStatusUpdated() {
        // Updates are ignored while there is no client or no media status yet.
        val client = remoteMediaClient ?: return
        val status = client.mediaStatus ?: return
        // On every status update, tracks are refreshed before the state.
        updateTracks(client, status)
        val state = when (client.playerState) {
            MediaStatus.PLAYER_STATE_PLAYING -> State.PLAYING
            MediaStatus.PLAYER_STATE_PAUSED -> State.PAUSED
            MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.PLAYER_STATE_LOADING -> State.BUFFERING
            // IDLE counts as ENDED only when playback finished. Other idle reasons and unknown
            // states produce no event.
            MediaStatus.PLAYER_STATE_IDLE ->
                if (client.idleReason == MediaStatus.IDLE_REASON_FINISHED) State.ENDED else null
            else -> null
        } ?: return
        // The first PLAYING since load emits CastStartedPlaying before the StateChanged event.
        if (state == State.PLAYING && !startedPlaying) {
            startedPlaying = true
            output.onPlayerEvent(DorisPlayerEvent.CastStartedPlaying)
        }
        // A repeat status with the same state emits the event again, since nothing here removes
        // duplicates.
        output.onPlayerEvent(DorisPlayerEvent.StateChanged(state))
    }

    private fun updateTracks(client: RemoteMediaClient, status: MediaStatus) {
        // A null active list means no track is selected.
        val active = status.activeTrackIds?.toSet().orEmpty()
        val tracks = mutableListOf<Track>()
        // Only audio and text tracks are kept; any other type is skipped by returning from that
        // forEach step.
        client.mediaInfo?.mediaTracks.orEmpty().forEach { mediaTrack ->
            val type = when (mediaTrack.type) {
                MediaTrack.TYPE_AUDIO -> C.TRACK_TYPE_AUDIO
                MediaTrack.TYPE_TEXT -> C.TRACK_TYPE_TEXT
                else -> return@forEach
            }
            // The numeric cast id is carried as a string, the captions subtype sets the fifth
            // flag, and a track counts as selected when its id is in the active set.
            tracks.add(
                Track(
                    type, mediaTrack.id.toString(), mediaTrack.language, mediaTrack.name,
                    mediaTrack.subtype == MediaTrack.SUBTYPE_CAPTIONS, false, mediaTrack.id in active
                )
            )
        }
        // An Off entry is added only when there is a subtitle track, and it is marked selected
        // when no subtitle is active. For example, two subtitles with none active give a selected
        // Off entry.
        if (tracks.any { it.isSubtitle }) {
            tracks.add(trackBuilder.createOffOption(tracks.none { it.isSubtitle && it.isSelected }))
        }
        // Lists are compared by value, so TrackInfoChanged fires only when the tracks or their
        // selection differ from what the selector holds.
        if (tracks != trackSelector.getTracks()) {
            trackSelector.setTracks(tracks)
            output.onPlayerEvent(DorisPlayerEvent.TrackInfoChanged(tracks))
        }
    }

    override fun play() {
        attachClient()?.play()
    }

    override fun pause() {
        attachClient()?.pause()
    }

    override fun stop() {
        // The stopped guard means repeat calls send no stop to the receiver and emit STOPPED once.
        if (!stopped) {
            remoteMediaClient?.stop()
            stopped = true
            output.onPlayerEvent(DorisPlayerEvent.StateChanged(State.STOPPED))
        }
    }

    override fun isStopped(): Boolean = stopped

    /**
     * Detaches from the receiver without stopping remote playback. Because callbackClient becomes
     * null, a later command re-registers through attachClient.
     */
    override fun release() {
        authMessageHandler?.stopListening(castContext?.sessionManager?.currentCastSession)
        callbackClient?.unregisterCallback(clientCallback)
        callbackClient = null
        trackSelector.resetMediaClient()
        stopped = true
    }

    override fun seekTo(position: Long) {
        // The position in milliseconds is passed to the receiver unchanged.
        attachClient()?.seek(MediaSeekOptions.Builder().setPosition(position).build())
    }

    override fun seekToDefaultPosition() {
        // For live, this seeks to the stream duration when it is known; otherwise it asks the
        // receiver for a seek to infinite, the live edge. VOD seeks to 0.
        if (source?.isLive == true) {
            val liveDuration = duration
            if (liveDuration != C.TIME_UNSET) seekTo(liveDuration)
            else attachClient()?.seek(MediaSeekOptions.Builder().setIsSeekToInfinite(true).build())
        } else seekTo(0L)
    }

    private val seekInterval: SeekInterval
        get() = if (source?.isLive == true) settings.seekIntervalLive else settings.seekIntervalVod

    override fun seekForward() = seekBy(seekInterval.seekForwardIntervalMs)

    override fun seekBack() = seekBy(-seekInterval.seekBackwardIntervalMs)

    /**
     * The result is clamped only at zero: position 10 000 with a 30 000 back step seeks to 0.
     * Forward steps past the end are not clamped here.
     */
    override fun seekBy(positionDeltaMs: Long) = seekTo((currentPosition + positionDeltaMs).coerceAtLeast(0L))

    override fun selectTrack(track: Track) {
        trackSelector.selectTrack(track)
    }

    override fun getTracks(): List<Track> = trackSelector.getTracks()

    override fun getTrackPreferences(): DorisTrackPreferences = trackSelector.getTrackPreferences()

    override fun getSelectedAudioTrack(): Track? = trackSelector.getSelectedAudioTrack()

    override fun getSelectedSubtitleTrack(): Track? = trackSelector.getSelectedSubtitleTrack()

    override fun setAdEventListener(listener: AdvertSessionManager.EventListener) {
        sessionManager.addEventListener(listener)
    }

    override fun removeAdEventListener(listener: AdvertSessionManager.EventListener) {
        sessionManager.removeEventListener(listener)
    }

    override fun getAdGlobalSettings(): AdGlobalSettings? = source?.adGlobalSettings

    override fun isPlayingAd(): Boolean = remoteMediaClient?.isPlayingAd == true

    /**
     * Skipping an ad does nothing on cast.
     */
    override fun skipAd() {}

    /**
     * toList copies the breaks, so callers cannot change the session's list.
     */
    override fun getAdBreaks(): List<AdvertBreak> = sessionManager.session.advertBreaks.toList()

    override fun getNonLinearAdverts(): List<AdvertNonLinearClip> = sessionManager.session.nonLinearAdverts

    override fun getCurrentAdBreak(): AdvertBreak? = sessionManager.session.currentBreak

    /**
     * A stream duration of zero or less from the receiver maps to C.TIME_UNSET.
     */
    override fun getDuration(): Long = remoteMediaClient?.streamDuration?.takeIf { it > 0 } ?: C.TIME_UNSET

    override fun getContentDuration(): Long = duration

    override fun getStreamDuration(withAds: Boolean): Long = duration

    /**
     * This falls back to 0 with no session. approximateStreamPosition is the client's estimate
     * between status reports.
     */
    override fun getCurrentPosition(): Long = remoteMediaClient?.approximateStreamPosition ?: 0L

    override fun getContentPosition(): Long = currentPosition

    override fun getStreamPosition(withAds: Boolean): Long = currentPosition

    /**
     * The receiver gives no buffer figure, so every buffered position equals the playhead.
     */
    override fun getBufferedPosition(): Long = currentPosition

    override fun getContentBufferedPosition(): Long = currentPosition

    override fun getStreamBufferedPosition(withAds: Boolean): Long = currentPosition

    /**
     * Only a source with a limited seek range has a window start; otherwise the result is
     * TIME_UNSET.
     */
    override fun getWindowStartTime(): Long = source?.limitedSeekRange?.originalStartTimeMs ?: C.TIME_UNSET

    /**
     * No ad time is mapped, so stream, content and playhead times are the same number.
     */
    override fun getPlayheadTimeFromStreamTime(streamTime: Long): Long = streamTime

    override fun getStreamTimeFromPlayheadTime(playheadTime: Long): Long = playheadTime

    override fun getContentTimeFromStreamTime(streamTime: Long, withAds: Boolean): Long = streamTime

    override fun getStreamTimeFromContentTime(contentTime: Long, withAds: Boolean): Long = contentTime

    override fun getCurrentVideoType(): VideoType = when {
        // The type is UNKNOWN only when no source was loaded and the receiver has no media. It is
        // LIVE if either side says live.
        source == null && remoteMediaClient?.mediaInfo == null -> VideoType.UNKNOWN
        remoteMediaClient?.isLiveStream == true || source?.isLive == true -> VideoType.LIVE
        else -> VideoType.VOD
    }

    /**
     * The speed is kept even without a session, so getPlaybackSpeed can return a rate the receiver
     * never got.
     */
    override fun setPlaybackSpeed(speed: Float) {
        playbackSpeed = speed
        attachClient()?.setPlaybackRate(speed.toDouble())
    }

    override fun getPlaybackSpeed(): Float = playbackSpeed

    /**
     * Queue contents and the next and previous checks come from the service container, while
     * playNext and playPrevious move the receiver's queue, so the two can disagree.
     */
    override fun getQueue(): Queue<QueueItem> = serviceContainer?.queueService?.queue ?: Queue.EMPTY

    override fun hasNext(): Boolean = serviceContainer?.queueService?.hasNext() ?: false

    override fun hasPrevious(): Boolean = serviceContainer?.queueService?.hasPrev() ?: false

    /** The receiver keeps the queue: these move it. */
    override fun playNext() {
        attachClient()?.queueNext(null)
    }

    override fun playPrevious() {
        attachClient()?.queuePrev(null)
    }

    override fun playFromQueue(nsid: String) {
        val client = attachClient() ?: return
        // Finds the receiver queue item whose media content id equals nsid. Items mediaQueue has
        // not fetched yet give null and are passed over, and no match does nothing.
        val item = client.mediaQueue.itemIds.firstOrNull { itemId ->
            client.mediaQueue.getItemAtIndex(client.mediaQueue.indexOfItemWithId(itemId))?.media?.contentId == nsid
        } ?: return
        client.queueJumpToItem(item, null)
    }

    companion object {
        private const val TAG = "CastPlayer"
    }
}

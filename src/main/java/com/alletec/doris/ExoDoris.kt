/*
 * Wraps a Media3 ExoPlayer as a Doris player. The constructor builds an OkHttp-backed media source
 * factory, a load control and the player. Each load resets per-source state, creates an optional
 * extension that can take over play, pause and seek and wrap the output, then prepares the media.
 * PlayerListener turns ExoPlayer callbacks into DorisPlayerEvents sent to output, the
 * extension-wrapped form of the caller's output. A main-thread ticker reports the position and
 * feeds the beacon service while playing. The stopped flag makes a beacon stop and the STOPPED
 * event happen once per load or play.
 */
package com.alletec.doris

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.endeavor.LimitedSeekRange
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.Clock
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.PlaybackStatsListener
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.CmcdConfiguration
import com.alletec.doris.analytics.mux.MuxData
import com.alletec.doris.analytics.mux.MuxPlugin
import com.alletec.doris.analytics.playback.PlaybackStats
import com.alletec.doris.common.ad.AdGlobalSettings
import com.alletec.doris.common.ad.sdk.AdvertBreak
import com.alletec.doris.common.ad.sdk.AdvertNonLinearClip
import com.alletec.doris.common.ad.sdk.AdvertSessionManager
import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.datasaver.DataSaverUtils
import com.alletec.doris.drm.DorisDrmAdaptiveTrackSelection
import com.alletec.doris.drm.multikey.DorisMultiKeyTrackHandler
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.DorisBeaconError
import com.alletec.doris.entity.DorisPlayerError
import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.entity.Queue
import com.alletec.doris.entity.QueueItem
import com.alletec.doris.entity.Source
import com.alletec.doris.entity.SourceBuilder
import com.alletec.doris.entity.State
import com.alletec.doris.entity.SubtitlesPolicy
import com.alletec.doris.entity.Track
import com.alletec.doris.entity.VideoType
import com.alletec.doris.extension.BaseExtension
import com.alletec.doris.extension.ExoDorisExtension
import com.alletec.doris.internal.DorisAdHandler
import com.alletec.doris.internal.DorisSessionPolicy
import com.alletec.doris.internal.ManifestScte35Reader
import com.alletec.doris.internal.ResumePositionHandler
import com.alletec.doris.service.BeaconService
import com.alletec.doris.service.LocalizationService
import com.alletec.doris.service.ServiceContainer
import com.alletec.doris.trackselection.DorisTrackPreferences
import com.alletec.doris.trackselection.TrackBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The local player: an ExoPlayer with Doris track selection, DRM key tiers, resume position,
 * Mux analytics and an optional extension (ads) per source. Built by ExoDorisBuilder.
 */
@OptIn(UnstableApi::class)
class ExoDoris(
    val context: Context,
    val userAgent: String,
    loadBufferMs: Int,
    httpTimeoutMs: Long,
    forwardIncrementMs: Long,
    rewindIncrementMs: Long,
    audioVolume: Float,
    private var mediaSessionControlsEnabled: Boolean,
    bandwidthPolicy: BandwidthPolicy?,
    surfaceView: SurfaceView?,
    parameters: DefaultTrackSelector.Parameters?,
    renderersFactory: RenderersFactory?,
    clock: Clock?,
    networkInterceptor: Interceptor?,
    private val extensionProvider: ExoDorisExtension.Provider?,
    cmcdConfigurationFactory: CmcdConfiguration.Factory?,
    subtitlesPolicy: SubtitlesPolicy?,
    private val serviceContainer: ServiceContainer?
) : SimpleDorisPlayer, BaseExtension.Callback, BaseExtension.TimelineConverter {

    /**
     * Falls back to a service with default config when there is no container or it has none. The
     * same instance feeds both the track selector and the track builder.
     */
    private val localizationService: LocalizationService =
        serviceContainer?.localizationService ?: LocalizationService(LocalizationService.Config())
    /**
     * One factory is shared by the track selector and by the multi-key track handler created in
     * init.
     */
    private val trackSelectionFactory = DorisDrmAdaptiveTrackSelection.Factory()
    private val trackSelector =
        ExoDorisTrackSelector(context, trackSelectionFactory, localizationService, subtitlesPolicy)
    private val trackBuilder = TrackBuilder(localizationService)

    val exoPlayer: ExoPlayer
    private val multiKeyTrackHandler: DorisMultiKeyTrackHandler
    private val resumePositionHandler = ResumePositionHandler(this)
    private val scte35Reader = ManifestScte35Reader()
    /**
     * Each ad event goes to Mux first, then to output. Both are read when the event arrives, so
     * they follow the current plugin and binding after setOutput, setDorisExtension or a new load.
     */
    val adHandler = DorisAdHandler { event ->
        muxPlugin?.onAdEvent(event)
        output.onAdEvent(event)
    }

    /**
     * Replaced on every load and by onSessionPrepared. The ad getters below always read whichever
     * manager is current.
     */
    var sessionManager = AdvertSessionManager(false, true)
        private set
    /**
     * Every transport hook asks this first; the dummy handles nothing, so ExoPlayer acts directly.
     */
    var extension: ExoDorisExtension = DUMMY_PLAYER_EXTENSION
        private set

    /**
     * userOutput is what the caller set. output is where events actually go: the extension's
     * wrapper when its setOutput returns one, otherwise userOutput (see bindOutput).
     */
    private var userOutput: DorisPlayerOutput = DUMMY_PLAYER_OUTPUT
    private var output: DorisPlayerOutput = DUMMY_PLAYER_OUTPUT
    /**
     * Kept across loads so each new session manager can be given the same listeners.
     */
    private var adEventListeners = mutableListOf<AdvertSessionManager.EventListener>()
    private var source: Source? = null
    private var muxPlugin: MuxPlugin? = null
    private var bandwidthPolicy: BandwidthPolicy = bandwidthPolicy ?: BandwidthPolicy.DEFAULT
    /**
     * True until a load or play. It limits stop to one beacon stop and one STOPPED event, and
     * tells release whether a beacon session is still open.
     */
    private var stopped = true
    /**
     * One-shot flags for each load, cleared in load: first real timeline, first non-empty track
     * list, and first READY state.
     */
    private var hasFirstTimeline = false
    private var hasInitialTracks = false
    private var hasReportedReady = false
    private var isMediaSessionActive = false
    private val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
    /**
     * Keeps no per-event history and has no callback. requestPlaybackStats reads only its combined
     * totals.
     */
    private val media3StatsListener = PlaybackStatsListener(false, null)
    /**
     * Set in load. lastEventTimeMs is stamped on every ExoPlayer event batch, and both go into
     * requestPlaybackStats.
     */
    private var loadedTimeMs = 0L
    private var lastEventTimeMs = 0L

    private val videoSurfaceView: SurfaceView? = surfaceView

    /**
     * Posts positionTicker on the main looper. Each caller removes pending runs before posting, so
     * at most one chain of ticks exists.
     */
    private val positionHandler = Handler(Looper.getMainLooper())
    private val positionTicker = object : Runnable {
        // Each run reports the position, buffered position, duration and window start, then hands
        // the position to the beacon service.
        override fun run() {
            output.onPlayerEvent(
                DorisPlayerEvent.PositionChanged(currentPosition, bufferedPosition, duration, windowStartTime)
            )
            serviceContainer?.beaconService?.update(currentPosition)
            // It reposts itself every 500 ms only while playing. A paused player therefore gets
            // exactly one report per post, and the chain stops.
            if (exoPlayer.isPlaying) {
                positionHandler.postDelayed(this, POSITION_INTERVAL_MS)
            }
        }
    }

    init {
        // Caller parameters are applied first, and applyBandwidthPolicy at the end of init builds
        // on top of them.
        parameters?.let { trackSelector.setParameters(it) }
        // The same timeout applies to connect and read. The optional network interceptor is added
        // at OkHttp's network level.
        val httpClient = OkHttpClient.Builder()
            .connectTimeout(httpTimeoutMs, TimeUnit.MILLISECONDS)
            .readTimeout(httpTimeoutMs, TimeUnit.MILLISECONDS)
            .apply { networkInterceptor?.let { addNetworkInterceptor(it) } }
            .build()
        val dataSourceFactory = OkHttpDataSource.Factory(httpClient).setUserAgent(userAgent)
        val mediaSourceFactory = DefaultMediaSourceFactory(context)
            .setDataSourceFactory(dataSourceFactory)
            .apply { cmcdConfigurationFactory?.let { setCmcdConfigurationFactory(it) } }
        // loadBufferMs is both the min and max buffer, giving one fixed target; for example, 30000
        // keeps about 30 s buffered. DefaultLoadControl checks that the min buffer is at least the
        // two start thresholds from Constants, so a smaller loadBufferMs makes this build throw.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                loadBufferMs,
                loadBufferMs,
                Constants.LOAD_CONTROL_START_BUFFER_MS,
                Constants.LOAD_CONTROL_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
            )
            .build()
        // A custom renderers factory or clock replaces the default only when one is given.
        exoPlayer = ExoPlayer.Builder(context, renderersFactory ?: DefaultRenderersFactory(context))
            .setTrackSelector(trackSelector)
            .setBandwidthMeter(bandwidthMeter)
            .setMediaSourceFactory(mediaSourceFactory)
            .setLoadControl(loadControl)
            .setSeekForwardIncrementMs(forwardIncrementMs)
            .setSeekBackIncrementMs(rewindIncrementMs)
            .apply { clock?.let { setClock(it) } }
            .build()
        exoPlayer.volume = audioVolume
        videoSurfaceView?.let { exoPlayer.setVideoSurfaceView(it) }
        // Needs the built exoPlayer, so it can only be created after the builder above.
        multiKeyTrackHandler = DorisMultiKeyTrackHandler(exoPlayer, trackSelectionFactory)
        exoPlayer.addListener(PlayerListener())
        exoPlayer.addAnalyticsListener(media3StatsListener)
        // Runs last in init because it needs both the track selector's parameters and the
        // multi-key handler.
        applyBandwidthPolicy()
    }

    // ---- loading ----

    override fun load(source: Source) {
        // Whether to start comes from the source itself.
        load(source, source.shouldPlayWhenReady)
    }

    override fun load(source: Source, autoStart: Boolean) {
        // A player without a provider (an ad player) keeps the extension set on it through its load.
        if (extensionProvider != null) releaseExtension()
        // Per-source state is reset before the extension is created, so the new extension starts
        // with fresh flags, handlers and session manager.
        this.source = source
        loadedTimeMs = System.currentTimeMillis()
        stopped = false
        hasFirstTimeline = false
        hasInitialTracks = false
        hasReportedReady = false
        adHandler.reset()
        scte35Reader.reset()
        // A new manager for every load. The stored listeners are added again because they were
        // attached to the old manager.
        sessionManager = AdvertSessionManager(source.isLive, true)
        // Cleared so a policy from the previous source does not carry over. An extension sets it
        // again through onSessionPrepared.
        sessionPolicy = null
        adEventListeners.forEach { sessionManager.addEventListener(it) }

        val container = serviceContainer
        // An extension is created only when both a provider and a container exist, and
        // setDorisExtension rebinds output itself. Otherwise bindOutput is still needed, because
        // releaseExtension above swaps the extension without rebinding output.
        if (extensionProvider != null && container != null) {
            setDorisExtension(extensionProvider.createExtension(this, container, source))
        } else {
            bindOutput()
        }

        // The selector is cleared and given the source's language preferences before any tracks
        // arrive in onTracksChanged.
        trackSelector.reset()
        trackSelector.initializeForPlayback(
            source.preferredAudioLanguages,
            source.preferredTextLanguages,
            source.preferredSmartSubtitles
        )
        // RESUME_UNSET when the source carries no resume position.
        resumePositionHandler.setInitialResumePosition(
            if (source.hasResumePosition()) source.resumePosition else ResumePositionHandler.RESUME_UNSET
        )
        multiKeyTrackHandler.reset()
        multiKeyTrackHandler.onSourceLoaded(source)
        setUpAnalytics(source)
        startBeacons(source, autoStart)

        // Sent after output is bound, so the extension's wrapper sees LOADING too.
        output.onPlayerEvent(DorisPlayerEvent.StateChanged(State.LOADING))
        // Set before prepare, so with autoStart true playback begins as soon as the player is
        // ready.
        exoPlayer.playWhenReady = autoStart
        val current = extension
        if (current is BaseExtension) {
            // The extension loads the media itself (BaseExtension.prepare), once it knows what to play.
            current.prepare(source, autoStart)
        } else {
            // Without a BaseExtension, the media item is set here and the extension's prepare runs
            // between setMediaItem and exoPlayer.prepare.
            exoPlayer.setMediaItem(source.mediaItem)
            current.prepare(source, autoStart)
            exoPlayer.prepare()
        }
    }

    override fun prepare() {
        exoPlayer.prepare()
    }

    /**
     * Rebuilds the current source with the present position as its resume position, then loads it
     * with the source's own start setting. Does nothing before the first load.
     */
    override fun reload() {
        source?.let { load(SourceBuilder(it).setResumePosition(currentPosition).build()) }
    }

    /** Heartbeats for the playback when the container has a beacon service; a fatal answer is reported as an error. */
    private fun startBeacons(source: Source, autoStart: Boolean) {
        // Without a beacon service, no heartbeats are sent.
        val beacons = serviceContainer?.beaconService ?: return
        val action = if (source.isLive) BeaconService.BeaconAction.LIVE else BeaconService.BeaconAction.VOD
        // A source with no id sends an empty one. Each error passed to the callback becomes an
        // Error event whose code is the error's ordinal.
        beacons.start(source.id.orEmpty(), source.isLive, autoStart, action, source.beaconContext) { error ->
            output.onPlayerEvent(DorisPlayerEvent.Error(DorisBeaconError(error.ordinal, error)))
        }
    }

    /**
     * Without Mux properties, the plugin is released and dropped. With them, the first load
     * creates a plugin and later loads report a video change on the existing one. For example,
     * loads of A (Mux), B (none), C (Mux) create one plugin for A, drop it at B, and create a new
     * one for C.
     */
    private fun setUpAnalytics(source: Source) {
        val muxProperties = source.muxProperties
        if (muxProperties == null) {
            muxPlugin?.release()
            muxPlugin = null
            return
        }
        val muxData = MuxData(muxProperties)
        val plugin = muxPlugin
        if (plugin == null) {
            muxPlugin = MuxPlugin(context, exoPlayer, muxData, source.correlationId, bandwidthPolicy, source)
                .also { it.setVideoSurfaceView(videoSurfaceView) }
        } else {
            // The existing plugin keeps its surface and player and only switches to the new
            // video's data and URL.
            plugin.videoChange(muxData, source.url)
        }
    }

    /** Replaces the extension; the previous one is released. */
    fun setDorisExtension(extension: ExoDorisExtension) {
        // Identity check: setting the same extension again keeps it alive and only rebinds output.
        if (this.extension !== extension) {
            releaseExtension()
        }
        this.extension = extension
        bindOutput()
    }

    private fun releaseExtension() {
        val previous = extension
        // The extension already reads as the dummy while the old one's onRelease runs. The dummy
        // itself is never released.
        extension = DUMMY_PLAYER_EXTENSION
        if (previous !== DUMMY_PLAYER_EXTENSION) {
            previous.onRelease()
            previous.setOutput(null)
        }
    }

    // ---- output ----

    override fun setOutput(output: DorisPlayerOutput?) {
        // Rebinding afterwards lets the current extension wrap the new output.
        userOutput = output ?: DUMMY_PLAYER_OUTPUT
        bindOutput()
    }

    private fun bindOutput() {
        // The extension may return a wrapper around the user's output; null means events go to the
        // user's output directly. The track selector and queue service get the same output, so all
        // events take one path.
        output = extension.setOutput(userOutput) ?: userOutput
        trackSelector.setDorisPlayerOutput(output)
        serviceContainer?.queueService?.setDorisPlayerOutput(output)
    }

    /** Ad events from the extension: the ad state, Mux and the output hear them. */
    fun onAdEvent(event: DorisAdEvent) {
        // DorisAdHandler then calls the lambda above, which passes the event on to Mux and output.
        adHandler.handleAdEvent(event)
    }

    /** The policy of the ad session an extension prepared for this playback, null while the player's own is used. */
    var sessionPolicy: DorisSessionPolicy? = null
        private set

    /**
     * The prepared manager replaces the current one either way. The stored listeners are attached
     * to it only when the policy asks for ad updates.
     */
    override fun onSessionPrepared(policy: DorisSessionPolicy, sessionManager: AdvertSessionManager) {
        sessionPolicy = policy
        this.sessionManager = sessionManager
        if (policy.reportAdUpdates) {
            adEventListeners.forEach { sessionManager.addEventListener(it) }
        }
    }

    /**
     * With no source loaded, the limited seek range passed is null.
     */
    override fun scaleSeekbarToTimelineMs(positionMs: Long): Long =
        LimitedSeekRange.scaleSeekbarToTimelineMs(positionMs, source?.limitedSeekRange).positionMs

    /**
     * A listener is stored once, but the current manager is asked to add it on every call.
     */
    override fun setAdEventListener(listener: AdvertSessionManager.EventListener) {
        if (!adEventListeners.contains(listener)) {
            adEventListeners.add(listener)
        }
        sessionManager.addEventListener(listener)
    }

    override fun removeAdEventListener(listener: AdvertSessionManager.EventListener) {
        adEventListeners.remove(listener)
        sessionManager.removeEventListener(listener)
    }

    // ---- transport ----

    override fun play() = play(true)

    /** With useExtension false the extension is bypassed (extensions call this themselves). */
    fun play(useExtension: Boolean) {
        // The extension gets first say and returns true when it handled play itself. Otherwise, or
        // with useExtension false, ExoPlayer plays.
        if (!useExtension || !extension.onPlay()) {
            // An idle player that has a source, for example after stop or a playback error, must
            // be prepared again before play has any effect.
            if (exoPlayer.playbackState == Player.STATE_IDLE && source != null) {
                exoPlayer.prepare()
            }
            stopped = false
            exoPlayer.play()
        }
    }

    override fun pause() = pause(true)

    fun pause(useExtension: Boolean) {
        if (!useExtension || !extension.onPause()) {
            exoPlayer.pause()
        }
    }

    override fun seekTo(position: Long) = seekTo(true, position)

    fun seekTo(useExtension: Boolean, positionMs: Long) {
        if (!useExtension || !extension.onSeekTo(positionMs)) {
            // C.TIME_UNSET selects the window's default position instead of a fixed time.
            if (positionMs == C.TIME_UNSET) {
                exoPlayer.seekToDefaultPosition()
            } else {
                exoPlayer.seekTo(positionMs)
            }
        }
    }

    override fun seekToDefaultPosition() = seekTo(C.TIME_UNSET)

    override fun seekForward() = seekBy(exoPlayer.seekForwardIncrement)

    override fun seekBack() = seekBy(-exoPlayer.seekBackIncrement)

    /**
     * The target is clamped to 0, and to the duration when that is known. For example, position
     * 5000 with a 10000 step back gives 0; position 58000 plus 10000 with duration 60000 gives
     * 60000. It goes through seekTo, so the extension may intercept it.
     */
    override fun seekBy(positionDeltaMs: Long) {
        val duration = duration
        var target = (currentPosition + positionDeltaMs).coerceAtLeast(0L)
        if (duration != C.TIME_UNSET) {
            target = target.coerceAtMost(duration)
        }
        seekTo(target)
    }

    /** Seeks to the pending resume position once the timeline allows it. */
    fun seekToResumeWhenReady() {
        resumePositionHandler.attemptSeekToResumePosition()
    }

    /**
     * The new position is stored and a seek is tried at once. The resume handler decides whether
     * the timeline allows it yet.
     */
    override fun setResumePosition(metadataOffsetMs: Long) {
        resumePositionHandler.setResumePosition(metadataOffsetMs)
        resumePositionHandler.attemptSeekToResumePosition()
    }

    /**
     * The ticker, extension, playback and resume handling are stopped on every call.
     */
    override fun stop() {
        positionHandler.removeCallbacks(positionTicker)
        extension.onStop()
        exoPlayer.stop()
        resumePositionHandler.stop()
        // Only the first stop after a load or play stops the beacons and sends STOPPED.
        if (!stopped) {
            stopped = true
            serviceContainer?.beaconService?.stop()
            output.onPlayerEvent(DorisPlayerEvent.StateChanged(State.STOPPED))
        }
    }

    override fun isStopped(): Boolean = stopped

    /**
     * Tears down in order: ticker, extension, resume handling, Mux, then ExoPlayer. Released is
     * sent even if stop already ran.
     */
    override fun release() {
        positionHandler.removeCallbacks(positionTicker)
        releaseExtension()
        resumePositionHandler.stop()
        muxPlugin?.release()
        muxPlugin = null
        exoPlayer.release()
        // A stop before release already ended the beacons, so they are stopped at most once.
        if (!stopped) serviceContainer?.beaconService?.stop()
        stopped = true
        output.onPlayerEvent(DorisPlayerEvent.Released)
    }

    override fun getSurfaceView(): SurfaceView? = videoSurfaceView

    fun setVolume(volume: Float) {
        exoPlayer.volume = volume
    }

    override fun setPlaybackSpeed(speed: Float) {
        exoPlayer.setPlaybackSpeed(speed)
    }

    override fun getPlaybackSpeed(): Float = exoPlayer.playbackParameters.speed

    // ---- tracks ----

    override fun selectTrack(track: Track) {
        // Null means nothing changed, and nothing is reported. Otherwise each track in the
        // returned list is reported.
        val updated = trackSelector.selectTrack(track) ?: return
        updated.forEach { reportTrackSelected(it) }
    }

    /**
     * Audio selections go to Mux and output, subtitle selections only to output, and other tracks
     * are ignored.
     */
    private fun reportTrackSelected(track: Track) {
        if (track.isAudio) {
            muxPlugin?.onSelectAudioTrack(track.language)
            output.onPlayerEvent(DorisPlayerEvent.AudioTrackSelected(track))
        } else if (track.isSubtitle) {
            output.onPlayerEvent(DorisPlayerEvent.SubtitleTrackSelected(track))
        }
    }

    override fun getTracks(): List<Track> = trackSelector.getTracks()

    override fun getTrackPreferences(): DorisTrackPreferences = trackSelector.getTrackPreferences()

    override fun getSelectedAudioTrack(): Track? = trackSelector.getSelectedAudioTrack()

    override fun getSelectedSubtitleTrack(): Track? = trackSelector.getSelectedSubtitleTrack()

    /**
     * Builds one Track per supported audio or text group, putting forced text groups in their own
     * list. An Off option is added when any subtitle or forced track exists, marked selected when
     * no non-forced subtitle is. For example, English audio plus one forced subtitle gives
     * selectable [audio, Off(selected)] and forced [subtitle].
     */
    private fun onTracksChanged(tracks: Tracks) {
        val selectable = mutableListOf<Track>()
        val forced = mutableListOf<Track>()
        var isTextSelected = false
        for (group in tracks.groups) {
            if (group.type != C.TRACK_TYPE_AUDIO && group.type != C.TRACK_TYPE_TEXT) continue
            if (!group.isSupported) continue
            val track = trackBuilder.buildFromMedia3Track(group.mediaTrackGroup, group.isSelected)
            val isForced = group.type == C.TRACK_TYPE_TEXT &&
                group.getTrackFormat(0).selectionFlags and C.SELECTION_FLAG_FORCED != 0
            if (isForced) {
                forced.add(track)
            } else {
                selectable.add(track)
                if (track.isSubtitle && track.isSelected) isTextSelected = true
            }
        }
        if (selectable.any { it.isSubtitle } || forced.isNotEmpty()) {
            selectable.add(trackBuilder.createOffOption(!isTextSelected))
        }
        trackSelector.setTracks(selectable, forced)
        // Initial selection runs once per load, on the first non-empty list. Each track it changes
        // is reported before TrackInfoChanged is sent.
        if (!hasInitialTracks && selectable.isNotEmpty()) {
            hasInitialTracks = true
            trackSelector.selectInitialTracks()?.forEach { reportTrackSelected(it) }
        }
        output.onPlayerEvent(DorisPlayerEvent.TrackInfoChanged(trackSelector.getTracks()))
    }

    // ---- bandwidth ----

    override fun setBandwidthPolicy(bandwidthPolicy: BandwidthPolicy) {
        // The event is sent even when the new policy equals the old one.
        this.bandwidthPolicy = bandwidthPolicy
        applyBandwidthPolicy()
        output.onPlayerEvent(DorisPlayerEvent.BandwidthPolicyChanged(bandwidthPolicy))
    }

    override fun getBandwidthPolicy(): BandwidthPolicy = bandwidthPolicy

    /** Data saving caps the video at standard definition. */
    private fun applyBandwidthPolicy() {
        // Builds on the selector's current parameters so other settings stay. The result goes
        // through the multi-key handler rather than straight to the selector.
        val builder = trackSelector.buildUponParameters()
        if (DataSaverUtils.shouldCapBandwidth(context, bandwidthPolicy.mode)) {
            builder.setMaxVideoSizeSd()
        } else {
            builder.clearVideoSizeConstraints()
        }
        multiKeyTrackHandler.applyConstrainedParameters(builder.build())
    }

    // ---- ads ----

    override fun getAdGlobalSettings(): AdGlobalSettings? = source?.adGlobalSettings

    /**
     * True when either the extension or ExoPlayer itself reports an ad.
     */
    override fun isPlayingAd(): Boolean = extension.isPlayingAd() || exoPlayer.isPlayingAd

    override fun skipAd() = extension.skipAd()

    /**
     * A copy, so callers cannot change the session's own list.
     */
    override fun getAdBreaks(): List<AdvertBreak> = sessionManager.session.advertBreaks.toList()

    override fun getNonLinearAdverts(): List<AdvertNonLinearClip> = sessionManager.session.nonLinearAdverts

    override fun getCurrentAdBreak(): AdvertBreak? = sessionManager.session.currentBreak

    /**
     * Set on the current manager's session; after a load or onSessionPrepared, the new manager's
     * session is read instead.
     */
    override fun setStreamSessionId(streamId: String?) {
        sessionManager.session.sessionId = streamId
    }

    // ---- time ----

    override fun getDuration(): Long = exoPlayer.duration

    override fun getContentDuration(): Long = exoPlayer.contentDuration

    /**
     * C.TIME_UNSET from the extension means it has no figure, so ExoPlayer's duration is used.
     * withAds matters only to the extension.
     */
    override fun getStreamDuration(withAds: Boolean): Long {
        val duration = extension.getDurationInTimeline(withAds)
        return if (duration != C.TIME_UNSET) duration else exoPlayer.duration
    }

    override fun getCurrentPosition(): Long = exoPlayer.currentPosition

    override fun getContentPosition(): Long = exoPlayer.contentPosition

    /** The content position on the timeline, as the extension reckons it when it does. */
    val contentPositionInTimeline: Long
        get() {
            val position = extension.getContentPositionInTimeline()
            return if (position != C.TIME_UNSET) position else exoPlayer.contentPosition
        }

    /**
     * withAds true gives the raw player position. False asks the extension, falling back to the
     * content position.
     */
    override fun getStreamPosition(withAds: Boolean): Long =
        if (withAds) exoPlayer.currentPosition else contentPositionInTimeline

    override fun getBufferedPosition(): Long = exoPlayer.bufferedPosition

    override fun getContentBufferedPosition(): Long = exoPlayer.contentBufferedPosition

    override fun getStreamBufferedPosition(withAds: Boolean): Long =
        if (withAds) exoPlayer.bufferedPosition else exoPlayer.contentBufferedPosition

    /** The wall-clock time (epoch ms) of the window's start; C.TIME_UNSET for on-demand media. */
    override fun getWindowStartTime(): Long {
        // With no timeline yet there is no window to read.
        val timeline = exoPlayer.currentTimeline
        if (timeline.isEmpty) return C.TIME_UNSET
        return timeline.getWindow(exoPlayer.currentMediaItemIndex, Timeline.Window()).windowStartTimeMs
    }

    /** A stream time is a wall-clock time for live windows and the position for on-demand media. */
    override fun getPlayheadTimeFromStreamTime(streamTime: Long): Long {
        // Live example: a window start of 1,000,000 and a stream time of 1,030,000 give playhead
        // 30,000. With no window start, both times are equal.
        val windowStart = windowStartTime
        return if (windowStart == C.TIME_UNSET) streamTime else streamTime - windowStart
    }

    /**
     * The inverse of the method above: window start 1,000,000 plus playhead 30,000 gives stream
     * time 1,030,000.
     */
    override fun getStreamTimeFromPlayheadTime(playheadTime: Long): Long {
        val windowStart = windowStartTime
        return if (windowStart == C.TIME_UNSET) playheadTime else windowStart + playheadTime
    }

    /** Without stream ads (which an extension would report) content and stream time are the same. */
    override fun getContentTimeFromStreamTime(streamTime: Long, withAds: Boolean): Long = streamTime

    override fun getStreamTimeFromContentTime(contentTime: Long, withAds: Boolean): Long = contentTime

    override fun getCurrentVideoType(): VideoType {
        val timeline = exoPlayer.currentTimeline
        if (timeline.isEmpty) return VideoType.UNKNOWN
        val window = timeline.getWindow(exoPlayer.currentMediaItemIndex, Timeline.Window())
        // Not live gives VOD. Live, seekable and longer than 60 s gives LIVE_WITH_DVR. Anything
        // else gives LIVE. A seekable two-hour live window is DVR; a 30 s one, or one whose
        // duration is C.TIME_UNSET (a large negative value), is LIVE.
        return when {
            !window.isLive() -> VideoType.VOD
            window.isSeekable && window.durationMs > LIVE_DVR_MIN_WINDOW_MS -> VideoType.LIVE_WITH_DVR
            else -> VideoType.LIVE
        }
    }

    /**
     * Dropped-buffer counts and video size fall back to 0 while no decoder or video format exists.
     */
    override fun requestPlaybackStats(): PlaybackStats {
        val videoFormat = exoPlayer.videoFormat
        val media3Stats = media3StatsListener.combinedPlaybackStats
        return PlaybackStats(
            uri = exoPlayer.currentMediaItem?.localConfiguration?.uri?.toString(),
            loadedTimeMs = loadedTimeMs,
            bitrateEstimate = bandwidthMeter.bitrateEstimate,
            totalBytes = media3Stats.totalBandwidthBytes,
            playbackTime = media3Stats.totalPlayTimeMs,
            videoFormat = videoFormat,
            videoDroppedFrames = exoPlayer.videoDecoderCounters?.droppedBufferCount ?: 0,
            audioFormat = exoPlayer.audioFormat,
            audioDroppedFrames = exoPlayer.audioDecoderCounters?.droppedBufferCount ?: 0,
            totalBufferedDurationMs = exoPlayer.totalBufferedDuration,
            surfaceWidth = exoPlayer.surfaceSize.width,
            surfaceHeight = exoPlayer.surfaceSize.height,
            videoWidth = videoFormat?.width ?: 0,
            videoHeight = videoFormat?.height ?: 0,
            lastEventTimeMs = lastEventTimeMs,
            streamSessionId = sessionManager.session.sessionId,
        )
    }

    // ---- queue ----

    override fun getQueue(): Queue<QueueItem> = serviceContainer?.queueService?.queue ?: Queue.EMPTY

    /**
     * False when there is no container or queue service.
     */
    override fun hasNext(): Boolean = serviceContainer?.queueService?.hasNext() ?: false

    override fun hasPrevious(): Boolean = serviceContainer?.queueService?.hasPrev() ?: false

    // ---- media session ----

    override fun activateMediaSession() {
        // Only changes are reported. Activating reports the configured enablement; deactivating
        // always reports false.
        if (!isMediaSessionActive) {
            isMediaSessionActive = true
            output.onPlayerEvent(DorisPlayerEvent.MediaSessionControlsStateChanged(mediaSessionControlsEnabled))
        }
    }

    override fun deactivateMediaSession() {
        if (isMediaSessionActive) {
            isMediaSessionActive = false
            output.onPlayerEvent(DorisPlayerEvent.MediaSessionControlsStateChanged(false))
        }
    }

    // ---- ExoPlayer events ----

    private inner class PlayerListener : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            // Stamped on every event batch for requestPlaybackStats.
            lastEventTimeMs = System.currentTimeMillis()
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // The resume handler sees each state change before any event is sent.
            resumePositionHandler.onPlaybackStateChanged(playbackState)
            when (playbackState) {
                Player.STATE_BUFFERING -> output.onPlayerEvent(DorisPlayerEvent.StateChanged(State.BUFFERING))
                Player.STATE_READY -> {
                    // PREPARED comes only on the first READY of a load. Later READY states, for
                    // example after a rebuffer, report only PLAYING or PAUSED.
                    if (!hasReportedReady) {
                        hasReportedReady = true
                        output.onPlayerEvent(DorisPlayerEvent.StateChanged(State.PREPARED))
                        // The duration and position are reported at once, also to a player that stays paused.
                        positionHandler.removeCallbacks(positionTicker)
                        positionHandler.post(positionTicker)
                    }
                    reportPlayState()
                }
                Player.STATE_ENDED -> output.onPlayerEvent(DorisPlayerEvent.StateChanged(State.ENDED))
                else -> {}
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Outside READY, for example while buffering, no PLAYING or PAUSED is sent, but the
            // beacon service is still told.
            if (exoPlayer.playbackState == Player.STATE_READY) {
                reportPlayState()
            }
            serviceContainer?.beaconService?.let { if (isPlaying) it.playing() else it.paused() }
            // Reported at once: the ticker goes on while playing, and a pause reports where it stopped.
            positionHandler.removeCallbacks(positionTicker)
            positionHandler.post(positionTicker)
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            // Empty timelines, such as after stop or before a load, are ignored entirely.
            if (timeline.isEmpty) return
            multiKeyTrackHandler.onTimelineChanged(timeline)
            // media3's placeholder timeline, before the source's own, has no live edge or duration yet.
            val window = timeline.getWindow(exoPlayer.currentMediaItemIndex, Timeline.Window())
            // Only the first non-placeholder timeline of a load triggers the extension's
            // first-timeline hook and TimelineReady.
            if (!hasFirstTimeline && !window.isPlaceholder) {
                hasFirstTimeline = true
                extension.onFirstTimeline()
                output.onPlayerEvent(DorisPlayerEvent.TimelineReady(window.defaultPositionMs, window.durationMs))
            }
            // Every non-empty timeline, placeholder or not, reaches the extension and sends
            // VideoTypeChanged again, even when the type is unchanged.
            extension.onTimelineChanged(timeline)
            output.onPlayerEvent(DorisPlayerEvent.VideoTypeChanged(currentVideoType))
            scte35Reader.read(exoPlayer.currentManifest).forEach {
                output.onPlayerEvent(DorisPlayerEvent.ManifestScte35SignalChanged(it))
            }
        }

        override fun onTracksChanged(tracks: Tracks) {
            this@ExoDoris.onTracksChanged(tracks)
        }

        override fun onCues(cueGroup: CueGroup) {
            output.onPlayerEvent(DorisPlayerEvent.CueChanged(cueGroup.cues))
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // Zero sizes (no video yet) are skipped, which also avoids dividing by a zero height.
            // For example, 1920x1080 with pixel ratio 1 gives about 1.778, and 1440x1080 with
            // ratio 1.333 gives about the same.
            if (videoSize.width > 0 && videoSize.height > 0) {
                val aspectRatio = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
                output.onPlayerEvent(DorisPlayerEvent.AspectRatioChanged(aspectRatio))
            }
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            // SeekEnded is sent only for seeks. Other discontinuities, such as ad or period
            // transitions, only refresh the reported position.
            resumePositionHandler.onPositionDiscontinuity(reason)
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                output.onPlayerEvent(DorisPlayerEvent.SeekEnded(oldPosition.positionMs, newPosition.positionMs))
            }
            // The new position is reported at once, also while paused when no tick is running.
            positionHandler.removeCallbacks(positionTicker)
            positionHandler.post(positionTicker)
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            output.onPlayerEvent(DorisPlayerEvent.PlaybackSpeedChanged(playbackParameters.speed))
        }

        override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
            multiKeyTrackHandler.onTrackSelectionParametersChanged(parameters)
        }

        override fun onPlayerError(error: PlaybackException) {
            // Mux hears the error before output. The code and its name come from Media3's
            // PlaybackException.
            muxPlugin?.onError(error)
            output.onPlayerEvent(
                DorisPlayerEvent.Error(DorisPlayerError(error.errorCode, error.errorCodeName, error))
            )
        }
    }

    private fun reportPlayState() {
        // Based on playWhenReady rather than isPlaying, so a ready player set to play reports
        // PLAYING even while playback is suppressed.
        val state = if (exoPlayer.playWhenReady) State.PLAYING else State.PAUSED
        output.onPlayerEvent(DorisPlayerEvent.StateChanged(state))
    }

    companion object {
        /**
         * Time between position reports while playing.
         */
        private const val POSITION_INTERVAL_MS = 500L
        /** A live window longer than this can be seeked back in (DVR). */
        private const val LIVE_DVR_MIN_WINDOW_MS = 60_000L

        /** An output that drops everything, so senders never need a null check. */
        @JvmField
        val DUMMY_PLAYER_OUTPUT: DorisPlayerOutput = object : DorisPlayerOutput {}

        /** The extension of a source that needs none: every hook leaves ExoDoris's behaviour in place. */
        @JvmField
        val DUMMY_PLAYER_EXTENSION: ExoDorisExtension = object : ExoDorisExtension {}
    }
}

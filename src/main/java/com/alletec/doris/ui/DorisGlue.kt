/*
 * Connects a Doris player, a view and an outer DorisOutput listener. View events become player
 * calls, and player and ad events update the view and its view models. Each event is handled
 * locally first and then passed on to output. Events are handled only after setPlayer (and, for
 * most handling, setView) has been called; until then they are ignored. The last applied player
 * State is kept in memory and drives the play/pause toggles and a delayed loading indicator posted
 * on the main thread. Picture-in-picture mode changes from the PiP service are relayed to the
 * view.
 */
package com.alletec.doris.ui

import android.os.Handler
import android.os.Looper

import androidx.media3.common.C
import androidx.media3.common.util.Log

import com.alletec.doris.SimpleDorisPlayer
import com.alletec.doris.chromecast.CastState
import com.alletec.doris.chromecast.isActive
import com.alletec.doris.common.ad.pal.PalSdkService
import com.alletec.doris.entity.AdProvider
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.DorisBeaconError
import com.alletec.doris.entity.DorisPlayerError
import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.entity.State
import com.alletec.doris.entity.VideoType
import com.alletec.doris.service.BeaconService
import com.alletec.doris.service.PictureInPictureService
import com.alletec.doris.service.ServiceContainer
import com.alletec.doris.ui.view.DorisOutput
import com.alletec.doris.ui.view.DorisViewEvent
import com.alletec.doris.ui.view.DorisViewInput

/**
 * Receives view, player and ad events through its DorisOutput methods, and PiP changes as a
 * PictureInPictureService listener.
 */
class DorisGlue(serviceContainer: ServiceContainer) : DorisOutput,
    PictureInPictureService.EventListener {

    companion object { private val TAG: String = DorisGlue::class.java.name }

    /**
     * These three references stay null until their setters run, and every handler returns early
     * while the one it needs is missing.
     */
    private var player: SimpleDorisPlayer? = null
    private var output: DorisOutput? = null
    private var viewInput: DorisViewInput? = null

    private val pipService: PictureInPictureService? = serviceContainer.pipService
    private val palSdkService: PalSdkService? = serviceContainer.palSdkService
    /**
     * Bound to the main looper, so the delayed loading runnable always runs on the main thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Last state passed to applyNewState, from StateChanged or from an Error, which forces FAILED.
     * It stays null until the first such event and is read by the fast-seek and ad-choices toggles
     * and by the delayed loading check.
     */
    private var currentState: State? = null
    /**
     * Non-null while a delayed loading runnable is scheduled, which keeps at most one pending at a
     * time.
     */
    private var delayedLoadingTask: Runnable? = null
    /**
     * Always equals currentState == PLAYING once a state has been applied.
     */
    private var isPlaying: Boolean = false

    init {
        pipService?.addEventListener(this)
    }

    /**
     * Notifies the view only on a real change. For example, PAUSED followed by BUFFERING keeps the
     * value false, so onIsPlayingChanged is not called again.
     */
    private fun setPlaying(value: Boolean) {
        if (isPlaying != value) {
            isPlaying = value
            viewInput?.onIsPlayingChanged(value)
        }
    }

    fun setView(view: DorisViewInput) { viewInput = view }
    fun setPlayer(player: SimpleDorisPlayer) { this.player = player }
    fun setOutput(output: DorisOutput) { this.output = output }

    /**
     * Without a player, the view event is dropped and not forwarded. Otherwise the player acts
     * first, so output sees the event after its effect.
     */
    override fun onViewEvent(viewEvent: DorisViewEvent?) {
        if (viewEvent != null) {
            if (player == null) {
                Log.w(TAG, "Player is not attached yet, ignoring view event.")
                return
            }
            handleViewEvent(viewEvent)
            output?.onViewEvent(viewEvent)
        }
    }

    /**
     * Player events are forwarded even when handlePlayerEvent returned early because the view or
     * player was missing.
     */
    override fun onPlayerEvent(event: DorisPlayerEvent?) {
        if (event != null) {
            handlePlayerEvent(event)
            output?.onPlayerEvent(event)
        }
    }

    override fun onAdEvent(event: DorisAdEvent?) {
        if (event != null) {
            handleAdEvent(event)
            output?.onAdEvent(event)
        }
    }

    override fun onPictureInPictureModeChanged(inPictureInPictureMode: Boolean) {
        viewInput?.updatePictureInPictureMode(inPictureInPictureMode)
    }

    /**
     * Needs both player and view. The first matching branch wins, and events with no matching
     * branch are ignored.
     */
    private fun handleViewEvent(viewEvent: DorisViewEvent) {
        val player = this.player ?: return
        val viewInput = this.viewInput ?: return

        when {
            viewEvent is DorisViewEvent.PlayButtonTap -> player.play()

            // These pair with the branch below: entering fast seek or opening ad choices pauses
            // only if currentState is PLAYING, and leaving them resumes only if it is PAUSED.
            viewEvent is DorisViewEvent.AdChoicesClosed || viewEvent == DorisViewEvent.ExitFastSeek -> {
                if (currentState == State.PAUSED) player.play()
            }

            viewEvent is DorisViewEvent.PauseButtonTap -> player.pause()

            viewEvent is DorisViewEvent.AdChoicesClicked || viewEvent == DorisViewEvent.EnterFastSeek -> {
                if (currentState == State.PLAYING) player.pause()
            }

            viewEvent is DorisViewEvent.LiveBadgeButtonTap -> player.seekToDefaultPosition()

            viewEvent is DorisViewEvent.SeekByEvent -> player.seekBy(viewEvent.seekBy)

            viewEvent is DorisViewEvent.SeekBarValueChanged -> player.seekTo(viewEvent.position)

            viewEvent is DorisViewEvent.ResumeButtonTap -> player.play()

            viewEvent is DorisViewEvent.RestartButtonTap -> player.restart()

            viewEvent is DorisViewEvent.RetryButtonTap -> player.reload()

            viewEvent is DorisViewEvent.WatchFromBeginningTap -> player.seekTo(0L)

            // Passes media3's C.TIME_UNSET instead of a concrete position.
            viewEvent is DorisViewEvent.WatchFromLiveTap -> player.seekTo(C.TIME_UNSET)

            viewEvent is DorisViewEvent.VideoViewTap -> palSdkService?.onVideoViewTouch(viewEvent.touchMotionEvent)

            viewEvent is DorisViewEvent.TrackSelectionTap -> player.selectTrack(viewEvent.selectedTrack)

            viewEvent is DorisViewEvent.PlaybackRateSelected -> player.setPlaybackSpeed(viewEvent.playbackSpeed)

            viewEvent is DorisViewEvent.BandwidthPolicySettingSelected -> player.setBandwidthPolicy(viewEvent.bandwidthPolicy)

            viewEvent is DorisViewEvent.SkipAdClicked -> player.skipAd()

            viewEvent is DorisViewEvent.QueueItemSelected -> player.playFromQueue(viewEvent.queueItem.id)

            viewEvent is DorisViewEvent.QueueItemSelectedPrevious -> player.playPrevious()

            viewEvent is DorisViewEvent.QueueItemSelectedNext || viewEvent is DorisViewEvent.QueueItemSelectedAutoNext -> player.playNext()

            // The preview image is fetched synchronously and shown together with the same
            // requested position.
            viewEvent is DorisViewEvent.RequestPreviewImage -> {
                val position = viewEvent.position
                viewInput.showPreviewImage(player.requestPreviewImage(position), position)
            }

            viewEvent is DorisViewEvent.RequestNerdStats -> viewInput.updatePlaybackStats(player.requestPlaybackStats())

            // After a layout change, pushes fresh position values from the player and reapplies
            // the last state so the new display shows the matching controls. The reapply is
            // skipped if no state has arrived yet.
            viewEvent is DorisViewEvent.DisplayTypeChanged -> {
                viewInput.updatePosition(
                    player.windowStartTime,
                    player.currentPosition,
                    player.bufferedPosition,
                    player.duration
                )
                val state = currentState
                if (state != null) {
                    applyNewState(state, viewInput, player)
                }
            }

            viewEvent is DorisViewEvent.HostDestroyed -> player.release()

            viewEvent is DorisViewEvent.HostStarted -> {
                player.activateMediaSession()
                // Resume automatically only while an ad is playing or for live streams
                if (viewInput.viewModel?.adsStateViewModel?.isAdPlaying == true
                    || player.currentVideoType == VideoType.LIVE
                ) {
                    player.play()
                }
            }

            // If shouldPausePlaybackOnStop is false, no branch matches and stopping the host
            // leaves playback and the media session untouched.
            viewEvent is DorisViewEvent.HostStopped && shouldPausePlaybackOnStop() -> {
                player.deactivateMediaSession()
                player.pause()
                // The view is told about the ad pause directly, since the pause came from the
                // host.
                if (player.isPlayingAd) viewInput.onAdPause()
            }
        }
    }

    /**
     * Returns false when no view is attached, when casting is active, or when the content is
     * audio-only. In those cases playback continues after the host stops.
     */
    private fun shouldPausePlaybackOnStop(): Boolean {
        val viewInput = this.viewInput ?: return false
        val castState = viewInput.viewModel.castStateViewModel.castState
        if (castState.isActive) return false
        return !viewInput.viewModel.metadataViewModel.isAudioOnly
    }

    private fun handlePlayerEvent(event: DorisPlayerEvent) {
        val viewInput = this.viewInput ?: return
        val player = this.player ?: return

        when {
            // StateChanged is the normal path into applyNewState. Error below is the other path.
            event is DorisPlayerEvent.StateChanged -> applyNewState(event.state, viewInput, player)

            event is DorisPlayerEvent.VideoTypeChanged -> {
                viewInput.viewModel.mediaViewModel.updateVideoType(player.currentVideoType)
            }

            // The video type is refreshed on every position update, so a change in
            // player.currentVideoType reaches the view model even without a VideoTypeChanged
            // event.
            event is DorisPlayerEvent.PositionChanged -> {
                viewInput.viewModel.mediaViewModel.updateVideoType(player.currentVideoType)
                viewInput.updatePosition(
                    event.windowStartTimeMs,
                    event.currentPosition,
                    event.bufferedPosition,
                    event.duration
                )
            }

            event is DorisPlayerEvent.BandwidthPolicyChanged -> {
                viewInput.viewModel.bandwidthPolicyViewModel.bandwidthPolicy = event.bandwidthPolicy
            }

            event is DorisPlayerEvent.AspectRatioChanged -> viewInput.updateAspectRatio(event.aspectRatio)

            event is DorisPlayerEvent.TrackInfoChanged -> viewInput.updateTracks(event.tracks)

            event is DorisPlayerEvent.CueChanged -> viewInput.showCues(event.cues)

            event is DorisPlayerEvent.TimelineReady -> {
                palSdkService?.onPlaybackStart()
                viewInput.onTimelineReady(event.defaultPosition, event.duration)
            }

            event is DorisPlayerEvent.ReloadWithDrmL3 -> {
                Log.i(TAG, "Reload current source with player#prepare(), id " + event.id)
                // Re-prepares the current source in place instead of loading a new item.
                player.prepare()
            }

            event is DorisPlayerEvent.CastConnecting -> {
                // PiP is disabled while casting is connecting or connected, and re-enabled only on
                // CastDisconnected.
                pipService?.setEnabled(false)
                viewInput.showCastUi(CastState.CONNECTING)
            }

            event is DorisPlayerEvent.CastConnected -> {
                pipService?.setEnabled(false)
                viewInput.showCastUi(CastState.CONNECTED)
            }

            event is DorisPlayerEvent.CastStartedPlaying -> {
                viewInput.viewModel.mediaViewModel.updateVideoType(player.currentVideoType)
                viewInput.showCastUi(CastState.PLAYING)
            }

            event is DorisPlayerEvent.CastDisconnected -> {
                pipService?.setEnabled(true)
                viewInput.showCastUi(CastState.NOT_CONNECTED)
            }

            event is DorisPlayerEvent.PlaylistChanged -> viewInput.updatePlaylist(event.queue)

            event is DorisPlayerEvent.PlaylistLoadItem -> viewInput.showStopped()

            event is DorisPlayerEvent.MediaSessionControlsStateChanged -> {
                viewInput.viewModel.mediaViewModel.isMediaSessionControlEnabled = event.enabled
            }

            event is DorisPlayerEvent.Released -> palSdkService?.onPlaybackEnd()

            event is DorisPlayerEvent.Error -> {
                // FAILED has no case of its own in applyNewState, so it reaches the else branch:
                // it hides loading, cancels any pending indicator and sets isPlaying to false
                // before the error is shown.
                applyNewState(State.FAILED, viewInput, player)
                handleError(event.error)
            }
        }
    }

    /**
     * The title is always the errorLoadingVideo text. The description is specific for three beacon
     * reasons and falls back to tapToRetry for other beacon reasons and all other errors.
     */
    private fun handleError(error: DorisPlayerError) {
        val viewInput = this.viewInput ?: return
        val translationViewModel = viewInput.viewModel.translationViewModel
        val title = translationViewModel.get("errorLoadingVideo")
        val description: String? = if (error is DorisBeaconError) {
            when (error.reason) {
                BeaconService.BeaconError.ACCESS_FORBIDDEN ->
                    translationViewModel.get("youreNotAllowedVideoForbidden")
                BeaconService.BeaconError.GEO_RESTRICTED ->
                    translationViewModel.get("forbiddenTerritoryMobile")
                BeaconService.BeaconError.CONFLICT_ANOTHER_SESSION ->
                    translationViewModel.get("watchingVideoOnAnotherDevice")
                else -> translationViewModel.get("tapToRetry")
            }
        } else {
            translationViewModel.get("tapToRetry")
        }
        viewInput.showError(title, description)
    }

    /**
     * Records the state and syncs isPlaying before any view update. Every state except BUFFERING
     * cancels the pending loading indicator. For example, BUFFERING followed by PLAYING within
     * 2000 ms cancels the task, so no spinner appears.
     */
    private fun applyNewState(state: State, viewInput: DorisViewInput, player: SimpleDorisPlayer) {
        currentState = state
        setPlaying(state == State.PLAYING)

        if (state != State.BUFFERING) {
            cancelDelayedLoadingIndicator()
        }

        when (state) {
            State.LOADING -> viewInput.showLoading()

            State.BUFFERING -> requestDelayedLoadingIndicator(viewInput)

            // The video type and the ad global settings are refreshed here because the player has
            // only now prepared its source.
            State.PREPARED -> {
                viewInput.hideLoading()
                viewInput.showPrepared()
                viewInput.viewModel.mediaViewModel.updateVideoType(player.currentVideoType)
                viewInput.viewModel.nonLinearAdsViewModel.setAdGlobalSettings(player.adGlobalSettings)
            }

            State.PLAYING -> {
                viewInput.hideLoading()
                viewInput.showPlaying()
            }

            State.PAUSED -> {
                viewInput.hideLoading()
                viewInput.showPaused()
            }

            State.STOPPED -> {
                // Stopping ends the PAL playback session and resets speed to 1.0. Unlike the other
                // visible states, it does not call hideLoading.
                palSdkService?.onPlaybackEnd()
                player.setPlaybackSpeed(1.0f)
                viewInput.showStopped()
            }

            State.ENDED -> {
                viewInput.hideLoading()
                viewInput.showRestart()
            }

            else -> viewInput.hideLoading()
        }
    }

    private fun handleAdEvent(event: DorisAdEvent) {
        val viewInput = this.viewInput ?: return
        val player = this.player ?: return

        when {
            event is DorisAdEvent.AdResumed -> viewInput.onAdResume()

            event is DorisAdEvent.AdPaused -> viewInput.onAdPause()

            event is DorisAdEvent.AdBreakStarted -> {
                // Ads always run at speed 1.0. AdBreakEnded restores the speed stored in
                // mediaViewModel, not the speed in effect before the break.
                viewInput.viewModel.adsStateViewModel.setAdPlaying(true)
                player.setPlaybackSpeed(1.0f)
                viewInput.onAdBreakStarted()
            }

            event is DorisAdEvent.AdBreakEnded -> {
                viewInput.viewModel.adsStateViewModel.resetAdBreakEnded()
                player.setPlaybackSpeed(viewInput.viewModel.mediaViewModel.playbackSpeed)
                viewInput.onAdBreakEnded()
            }

            event is DorisAdEvent.AdStarted -> {
                viewInput.viewModel.adsStateViewModel.setPlayingAdInfo(event.adInfo)
                viewInput.onAdStarted(event.adInfo?.overlayInfo)
            }

            event is DorisAdEvent.AdEnded -> {
                viewInput.viewModel.adsStateViewModel.setPlayingAdInfo(null)
                viewInput.onAdEnded()
            }

            event is DorisAdEvent.AdSkipped -> viewInput.onAdSkipped()

            event is DorisAdEvent.AdClicked -> palSdkService?.onAdClick()

            event is DorisAdEvent.AdChoicesClicked -> viewInput.onAdChoicesClicked(event.info)

            event is DorisAdEvent.AdProgress -> {
                // For IMA, only the fourth component is replaced with 0L. The same adjusted value
                // is stored in the view model and sent to the view.
                val reportedProgress = if (event.adProvider == AdProvider.IMA) {
                    // IMA progress keeps the first three values and zeroes the last one
                    val progress = event.progress
                    progress.copy(progress.component1(), progress.component2(), progress.component3(), 0L)
                } else {
                    event.progress
                }
                viewInput.viewModel.adsStateViewModel.setAdProgress(reportedProgress)
                viewInput.onAdProgress(reportedProgress)
            }

            event is DorisAdEvent.AdMarkersChanged -> {
                val markers = event.adMarkers
                viewInput.viewModel.adsStateViewModel.setAdMarkers(markers)
                // The stream id carried with the markers is handed to the player as its stream
                // session id.
                player.setStreamSessionId(event.streamId)
                viewInput.onAdMarkersChanged(markers.adGroupTimesMs, markers.playedAdGroups)
            }

            event is DorisAdEvent.AdNonLinearClipsChanged -> {
                // A null clip list is passed on as a null array.
                viewInput.viewModel.nonLinearAdsViewModel.setAdvertNonLinearClips(event.nonLinearClips?.toTypedArray())
            }

            // Ad errors are only logged. Unlike player errors, they do not change state or show an
            // error.
            event is DorisAdEvent.Error -> Log.e(TAG, "Ad exception", event.error)
        }
    }

    private fun requestDelayedLoadingIndicator(viewInput: DorisViewInput) {
        // Returns early if a task is already pending, so repeated BUFFERING states do not restart
        // the 2000 ms timer.
        if (delayedLoadingTask != null) return
        // Show the loading indicator only if still buffering after the delay
        val task = Runnable {
            // The task clears its own reference first and then checks the state again, so a state
            // change that missed the cancel still blocks the spinner.
            delayedLoadingTask = null
            if (currentState == State.BUFFERING) viewInput.showLoading()
        }
        delayedLoadingTask = task
        mainHandler.postDelayed(task, 2000L)
    }

    private fun cancelDelayedLoadingIndicator() {
        // Removes the scheduled runnable from the handler and clears the reference, so the next
        // BUFFERING can schedule a fresh one.
        delayedLoadingTask?.let { mainHandler.removeCallbacks(it) }
        delayedLoadingTask = null
    }
}

/*
 * Connects a player, a view and an outer listener. View events become player calls, and player and
 * ad events become view and view-model updates; each event is then passed unchanged to the output
 * set with setOutput. View, player and output are attached through setters after construction.
 * View events are dropped with a warning while no player is attached, and the private handlers
 * return early when the view or the player is missing. The last applied State is kept so that a
 * display-type change can repaint the view.
 */
package com.alletec.doris.custom.ui

import androidx.media3.common.C
import androidx.media3.common.util.Log
import com.alletec.doris.SimpleDorisPlayer
import com.alletec.doris.chromecast.CastState
import com.alletec.doris.chromecast.isActive
import com.alletec.doris.common.ad.pal.PalSdkService
import com.alletec.doris.custom.ui.view.DorisOutput
import com.alletec.doris.custom.ui.view.DorisViewEvent
import com.alletec.doris.custom.ui.view.DorisViewInput
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.DorisBeaconError
import com.alletec.doris.entity.DorisPlayerError
import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.entity.State
import com.alletec.doris.entity.VideoType
import com.alletec.doris.service.BeaconService
import com.alletec.doris.service.PictureInPictureService
import com.alletec.doris.service.ServiceContainer

class DorisGlue(serviceContainer: ServiceContainer) : DorisOutput, PictureInPictureService.EventListener{
    private var viewInput: DorisViewInput? = null
    private var output: DorisOutput? = null
    /**
     * Last state passed to applyNewState, including FAILED after an error; null until the first
     * state, in which case DisplayTypeChanged only refreshes the position.
     */
    private var currentState: State? = null
    private var player: SimpleDorisPlayer? = null
    /**
     * Both services come from the container and may be null; every use goes through a safe call,
     * so a missing service just skips that step.
     */
    private val pipService: PictureInPictureService? = serviceContainer.pipService
    private val palSdkService: PalSdkService? = serviceContainer.palSdkService

    init {
        // Registers for picture-in-picture changes at construction, so
        // onPictureInPictureModeChanged can fire before a view is set; it is then ignored.
        pipService?.addEventListener(this)
    }

    fun setView(view: DorisViewInput) {
        this.viewInput = view
    }

    fun setPlayer(player: SimpleDorisPlayer) {
        this.player = player
    }

    fun setOutput(output: DorisOutput) {
        this.output = output
    }

    /**
     * The event is handled locally before it is forwarded, so the output sees it after the player
     * has been commanded; with no player attached it is neither handled nor forwarded.
     */
    override fun onViewEvent(viewEvent: DorisViewEvent?) {
        if (viewEvent == null) {
            return
        }

        if (player == null) {
            Log.w(TAG, "Player is not attached yet, ignoring view event.")
            return
        }

        handleViewEvent(viewEvent)
        output?.onViewEvent(viewEvent)
    }

    override fun onPlayerEvent(event: DorisPlayerEvent?) {
        if (event == null) {
            return
        }

        // Unlike view events, player events reach the output even when the view or player is
        // missing, because only handlePlayerEvent returns early.
        handlePlayerEvent(event)
        output?.onPlayerEvent(event)
    }

    override fun onAdEvent(event: DorisAdEvent?) {
        if (event == null) {
            return
        }

        handleAdEvent(event)
        output?.onAdEvent(event)
    }

    override fun onPictureInPictureModeChanged(inPictureInPictureMode: Boolean) {
        viewInput?.updatePictureInPictureMode(inPictureInPictureMode)
    }

    private fun handleViewEvent(viewEvent: DorisViewEvent) {
        // Needs both player and view, so without a view even play and pause taps are ignored,
        // although onViewEvent still forwards them.
        val player = this.player ?: return
        val viewInput = this.viewInput ?: return
        when (viewEvent) {
            is DorisViewEvent.PlayButtonTap -> player.play()
            is DorisViewEvent.PauseButtonTap -> player.pause()
            is DorisViewEvent.LiveBadgeButtonTap -> player.seekToDefaultPosition()
            is DorisViewEvent.SeekByEvent -> player.seekBy(viewEvent.seekBy)
            is DorisViewEvent.SeekBarValueChanged -> player.seekTo(viewEvent.position)
            is DorisViewEvent.ResumeButtonTap -> player.play()
            is DorisViewEvent.RestartButtonTap -> player.restart()
            is DorisViewEvent.RetryButtonTap -> player.reload()
            is DorisViewEvent.WatchFromBeginningTap -> player.seekTo(0L)
            is DorisViewEvent.WatchFromLiveTap -> player.seekTo(C.TIME_UNSET)
            /**
             * Send touch event to the PalSdkService.
             */
            is DorisViewEvent.VideoViewTap -> palSdkService?.onVideoViewTouch(viewEvent.touchMotionEvent)
            is DorisViewEvent.TrackSelectionTap -> player.selectTrack(viewEvent.selectedTrack)
            is DorisViewEvent.PlaybackRateSelected -> player.setPlaybackSpeed(viewEvent.playbackSpeed)
            is DorisViewEvent.BandwidthPolicySettingSelected -> player.setBandwidthPolicy(viewEvent.bandwidthPolicy)
            is DorisViewEvent.SkipAdClicked -> player.skipAd()
            is DorisViewEvent.QueueItemSelected -> player.playFromQueue(viewEvent.queueItem.id)
            is DorisViewEvent.QueueItemSelectedPrevious -> player.playPrevious()
            is DorisViewEvent.QueueItemSelectedNext, is DorisViewEvent.QueueItemSelectedAutoNext -> player.playNext()
            is DorisViewEvent.RequestPreviewImage -> {
                // The same position is passed back with the image so the view can place the
                // preview where it was requested.
                val position = viewEvent.position
                val previewImage = player.requestPreviewImage(position)
                viewInput.showPreviewImage(previewImage, position)
            }
            is DorisViewEvent.RequestNerdStats -> {
                val playbackStats = player.requestPlaybackStats()
                viewInput.updatePlaybackStats(playbackStats)
            }
            is DorisViewEvent.DisplayTypeChanged -> {
                // Repaints the position from the player's live values, then replays the remembered
                // state; replaying STOPPED also repeats its side effects, such as onPlaybackEnd
                // and the speed reset.
                viewInput.updatePosition(player.windowStartTime, player.currentPosition, player.bufferedPosition, player.duration)
                currentState?.let { applyNewState(it, viewInput, player) }
            }
            is DorisViewEvent.HostDestroyed -> player.release()
            is DorisViewEvent.HostStarted -> {
                player.activateMediaSession()
                // Falls back to false when any link of the view-model chain is null.
                val isAdPlaying = viewInput.viewModel?.adsStateViewModel?.isAdPlaying ?: false
                // On return to the foreground, playback resumes only for an ad or live content.
                if (isAdPlaying || player.currentVideoType == VideoType.LIVE
                ) {
                    player.play()
                }
            }
            is DorisViewEvent.HostStopped -> {
                //Pause the player when the host is stopping,
                // unless casting is active or the content is audio only
                if (shouldPausePlaybackOnStop()) {
                    // Runs only when casting is inactive and the content is not audio-only, so
                    // background audio and cast sessions keep playing.
                    player.deactivateMediaSession()
                    player.pause()
                    // The ad UI is switched to its paused look only while an ad is playing.
                    if (player.isPlayingAd()) {
                        viewInput.onAdPause()
                    }
                }
            }
        }
    }
    
    /**
     * Returns false without a view. Example: cast inactive and audio-only gives false; cast
     * inactive and not audio-only gives true.
     */
    private fun shouldPausePlaybackOnStop(): Boolean {
        val viewInput = this.viewInput ?: return false
        val castState = viewInput.viewModel.castStateViewModel.castState
        val isCastActive = castState.isActive()
        val isAudioOnly = viewInput.viewModel.metadataViewModel.isAudioOnly
       
        return !isCastActive && !isAudioOnly
    }

    private fun handlePlayerEvent(event: DorisPlayerEvent) {
        val viewInput = this.viewInput ?: return
        val player = this.player ?: return
        when(event) {
            is DorisPlayerEvent.StateChanged -> applyNewState(event.state, viewInput, player)
            is DorisPlayerEvent.VideoTypeChanged -> viewInput.viewModel.mediaViewModel.updateVideoType(player.currentVideoType)
            is DorisPlayerEvent.PositionChanged -> {
                // The video type is refreshed on every position update as well as on
                // VideoTypeChanged.
                viewInput.viewModel.mediaViewModel.updateVideoType(player.currentVideoType)
                viewInput.updatePosition(
                    event.windowStartTimeMs,
                    event.currentPosition,
                    event.bufferedPosition,
                    event.duration,
                )
            }
            is DorisPlayerEvent.BandwidthPolicyChanged -> {
                viewInput.viewModel.bandwidthPolicyViewModel.bandwidthPolicy = event.bandwidthPolicy
            }
            is DorisPlayerEvent.AspectRatioChanged -> viewInput.updateAspectRatio(event.aspectRatio)
            is DorisPlayerEvent.TrackInfoChanged ->  viewInput.updateTracks(event.tracks)
            is DorisPlayerEvent.CueChanged -> viewInput.showCues(event.cues)
            is DorisPlayerEvent.TimelineReady -> {
                // Inform the PAL SDK service that playback is starting
                palSdkService?.onPlaybackStart()
                // Receives the default start position and duration once the timeline is known.
                viewInput.onTimelineReady(event.defaultPosition, event.duration)
            }
            is DorisPlayerEvent.ReloadWithDrmL3 -> {
                Log.i(TAG, "Reload current source with player#prepare(), id ${event.id}")
                // Re-prepares the current source on the same player.
                player.prepare()
            }
            is DorisPlayerEvent.CastConnecting -> {
                // Picture-in-picture stays disabled while casting is connecting or connected and
                // is re-enabled on disconnect.
                pipService?.setEnabled(false)
                viewInput.showCastUi(CastState.CONNECTING)
            }
            is DorisPlayerEvent.CastConnected -> {
                pipService?.setEnabled(false)
                viewInput.showCastUi(CastState.CONNECTED)
            }
            is DorisPlayerEvent.CastStartedPlaying -> {
                viewInput.viewModel.mediaViewModel.updateVideoType(player.currentVideoType)
                viewInput.showCastUi(CastState.PLAYING)
            }
            is DorisPlayerEvent.CastDisconnected -> {
                    pipService?.setEnabled(true)
                    viewInput.showCastUi(CastState.NOT_CONNECTED)
            }
            is DorisPlayerEvent.PlaylistChanged -> viewInput.updatePlaylist(event.queue)
            is DorisPlayerEvent.PlaylistLoadItem -> viewInput.showStopped()
            is DorisPlayerEvent.Released -> {
                // Inform the PAL SDK service that we are done with playback
                palSdkService?.onPlaybackEnd()
            }
            is DorisPlayerEvent.Error -> {
                // FAILED falls into the else branch of applyNewState, which only hides loading;
                // the error dialog is then shown and currentState stays FAILED.
                applyNewState(State.FAILED, viewInput, player)
                handleError(event.error)
            }
        }
    }

    /**
     * The title is always errorLoadingVideo. The message depends on the reason: a DorisBeaconError
     * with GEO_RESTRICTED gives forbiddenTerritoryMobile, while a null or non-beacon error gives
     * tapToRetry.
     */
    private fun handleError(error: DorisPlayerError?) {
        val viewInput = this.viewInput ?: return

        val translation = viewInput.viewModel.translationViewModel
        val title = translation.get("errorLoadingVideo")
        val message = when(error) {
            is DorisBeaconError -> {
                when (error.reason) {
                    BeaconService.BeaconError.ACCESS_FORBIDDEN -> translation.get("youreNotAllowedVideoForbidden")
                    BeaconService.BeaconError.GEO_RESTRICTED -> translation.get("forbiddenTerritoryMobile")
                    BeaconService.BeaconError.CONFLICT_ANOTHER_SESSION -> translation.get("watchingVideoOnAnotherDevice")
                    else -> translation.get("tapToRetry")
                }
            }
            else -> translation.get("tapToRetry")
        }

        viewInput.showError(title, message)
    }

    private fun applyNewState(
        state: State,
        viewInput: DorisViewInput,
        player: SimpleDorisPlayer,
    ) {
        // Stored before branching so DisplayTypeChanged can replay exactly this state.
        currentState = state
        when (state) {
            State.LOADING,
            State.BUFFERING -> {
                viewInput.showLoading()
            }
            State.PREPARED -> {
                viewInput.hideLoading()
                viewInput.showPrepared()
                viewInput.viewModel.mediaViewModel.updateVideoType(player.currentVideoType)
                // On PREPARED the view model receives the video type and the player's ad global
                // settings.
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
                // Inform the PAL SDK service that the playback has ended
                palSdkService?.onPlaybackEnd()
                // STOPPED resets the speed to 1 and does not hide loading, unlike the other
                // non-loading branches.
                player.setPlaybackSpeed(1f)
                viewInput.showStopped()
            }
            State.ENDED -> {
                viewInput.hideLoading()
                // The restart control leads back here as RestartButtonTap, which calls
                // player.restart().
                viewInput.showRestart()
            }
            else -> {
                viewInput.hideLoading()
            }
        }
    }

    private fun handleAdEvent(event: DorisAdEvent) {
        val viewInput = this.viewInput ?: return
        val player = this.player ?: return
        when (event) {
            is DorisAdEvent.AdResumed -> viewInput.onAdResume()
            is DorisAdEvent.AdPaused -> viewInput.onAdPause()
            is DorisAdEvent.AdBreakStarted -> {
                // Marks the ad as playing, which HostStarted later reads to decide whether to
                // resume.
                viewInput.viewModel.adsStateViewModel.setAdPlaying(true)
                //Set playback speed to normal during the ads
                player.setPlaybackSpeed(1.0f)
                viewInput.onAdBreakStarted()
            }
            is DorisAdEvent.AdBreakEnded -> {
                viewInput.viewModel.adsStateViewModel.resetAdBreakEnded()
                // Restores the speed held in mediaViewModel rather than reading it from the
                // player. Example: a rate of 1.5 is forced to 1.0 for the break and returns to 1.5
                // afterwards.
                val currentPlaybackSpeed = viewInput.viewModel.mediaViewModel.playbackSpeed
                player.setPlaybackSpeed(currentPlaybackSpeed)
                viewInput.onAdBreakEnded()
            }
            is DorisAdEvent.AdStarted -> {
                viewInput.viewModel.adsStateViewModel.setPlayingAdInfo(event.adInfo)
                // A null adInfo yields a null overlay.
                viewInput.onAdStarted(event.adInfo?.overlayInfo)
            }
            is DorisAdEvent.AdEnded -> {
                viewInput.viewModel.adsStateViewModel.setPlayingAdInfo(null)
                viewInput.onAdEnded()
            }
            is DorisAdEvent.AdClicked -> palSdkService?.onAdClick()
            is DorisAdEvent.AdProgress -> {
                viewInput.viewModel.adsStateViewModel.setAdProgress(event.progress)
                viewInput.onAdProgress(event.progress)
            }
            is DorisAdEvent.AdMarkersChanged -> {
                val adMarkers = event.adMarkers
                viewInput.viewModel.adsStateViewModel.setAdMarkers(adMarkers)
                // The stream id is handed to the player together with the new markers.
                player.setStreamSessionId(event.streamId)
                viewInput.onAdMarkersChanged(adMarkers.adGroupTimesMs, adMarkers.playedAdGroups)
            }
            is DorisAdEvent.AdNonLinearClipsChanged -> viewInput.viewModel.nonLinearAdsViewModel.setAdvertNonLinearClips(event.nonLinearClips)
            is DorisAdEvent.Error -> Log.e(TAG, "Ad exception", event.error)
        }
    }

    companion object {
        /**
         * Uses the fully qualified class name as the log tag.
         */
        private val TAG = DorisGlue::class.java.name
    }
}

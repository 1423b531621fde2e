/*
 * Connects a TV player view's components, plugins and dialogs to the shared view models, the view
 * state manager and the outer DorisOutput. User input from the error overlay, top bar, time bar,
 * skip marker and key dispatcher becomes StateChangingEvent mutations on the view state manager
 * and DorisViewEvent messages sent to output. Player callbacks travel the other way, into
 * component updates. The cached position, duration and play state are written by updatePosition
 * and onIsPlayingChanged, then read by the seek and play/pause handlers. Components are always
 * read through view.components, so after onDisplayTypeChanged rebuilds them, every component
 * output has to be bound again.
 */
package com.alletec.doris.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View

import androidx.media3.common.C
import androidx.media3.common.text.Cue

import com.alletec.doris.analytics.playback.PlaybackStats
import com.alletec.doris.chromecast.CastState
import com.alletec.doris.entity.DorisAdChoicesInfo
import com.alletec.doris.entity.DorisAdOverlayInfo
import com.alletec.doris.entity.DorisAdProgress
import com.alletec.doris.entity.Queue
import com.alletec.doris.entity.Track
import com.alletec.doris.entity.VideoType
import com.alletec.doris.service.ServiceContainer
import com.alletec.doris.ui.entity.marker.SkipMarker
import com.alletec.doris.ui.utils.ContentMetadataUtil
import com.alletec.doris.ui.utils.DisplayTypeUtils
import com.alletec.doris.ui.view.components.shared.base.IBaseComponentKeyEventOutput
import com.alletec.doris.ui.view.components.shared.error.base.IErrorOverlayComponent
import com.alletec.doris.ui.view.components.shared.skipmarker.base.ISkipMarkerComponent
import com.alletec.doris.ui.view.components.shared.timebar.base.ISeekableTimeBarComponent
import com.alletec.doris.ui.view.components.shared.topbar.base.ITopBarComponent
import com.alletec.doris.ui.view.components.tv.TvPlayerView
import com.alletec.doris.ui.view.components.tv.TvPlayerViewComponents
import com.alletec.doris.ui.view.dialog.shared.IInformationDialog
import com.alletec.doris.ui.view.dialog.shared.ISettingsDialog
import com.alletec.doris.ui.view.dialog.tv.TvAdChoicesDialog
import com.alletec.doris.ui.view.dialog.tv.TvInformationDialog
import com.alletec.doris.ui.view.dialog.tv.TvSettingsDialog
import com.alletec.doris.ui.view.plugin.appearance.TvViewAppearanceManager
import com.alletec.doris.ui.view.plugin.nerdstats.ViewNerdStatsManager
import com.alletec.doris.ui.view.plugin.tts.ViewAccessibilityTvManager
import com.alletec.doris.ui.view.plugin.tv.ViewKeyEventDispatcher
import com.alletec.doris.ui.view.plugin.viewstate.StateChangingEvent
import com.alletec.doris.ui.view.plugin.viewstate.TvViewStateManager
import com.alletec.doris.ui.view.plugin.viewstate.ViewState
import com.alletec.doris.ui.view.plugin.viewstate.ViewTimerManager
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType
import com.alletec.doris.utils.isBack
import com.alletec.doris.utils.isDpadDirection
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import kotlin.math.abs

/**
 * TV-specific implementation of the BaseViewController hooks. Members used here but not declared
 * here, such as metadataViewModel, mediaViewModel, liveEdgeHolder and currentVideoType, are
 * inherited from the base class.
 */
internal class TvViewController(
    context: Context,
    view: TvPlayerView,
    viewModel: DorisViewModel,
    serviceContainer: ServiceContainer,
    output: DorisOutput
) : BaseViewController<TvPlayerView>(
    context,
    view,
    viewModel,
    serviceContainer,
    output
) {

    //region Controller callbacks

    override fun bindComponentsOutput() {
        // Retry returns the view state to Prepare before reporting the tap. The event carries the
        // content id, sent as empty when missing, and "LIVE" or "VOD" depending on whether the
        // current video type is live.
        components.error.setOutput(object : IErrorOverlayComponent.Output {
            override fun onRetry() {
                viewStateManager.mutate(StateChangingEvent.Prepare)
                output.onViewEvent(DorisViewEvent.RetryButtonTap(
                    id = metadataViewModel.id.orEmpty(),
                    type = if (mediaViewModel.videoType.isLive()) {
                        "LIVE"
                    } else {
                        "VOD"
                    }
                ))
            }
        })

        // Each top-bar button only reports its tap, except settings and info. Those two also open
        // their dialog, whose onShown callback then mutates the state to DialogShown.
        components.topBar.setOutput(object : ITopBarComponent.Output {
            override fun onAnnotations() {
                output.onViewEvent(DorisViewEvent.AnnotationsButtonTap)
            }

            override fun onStatsButton() {
                output.onViewEvent(DorisViewEvent.StatsButtonTap)
            }

            override fun onSettings() {
                output.onViewEvent(DorisViewEvent.SettingsButtonTap)
                settingsDialog.show()
            }

            override fun onWatchlistButton() {
                output.onViewEvent(DorisViewEvent.WatchlistButtonTap)
            }

            override fun onFavoriteButton() {
                output.onViewEvent(DorisViewEvent.FavoriteButtonTap)
            }

            override fun onShare() {
                output.onViewEvent(DorisViewEvent.ShareButtonTap)
            }

            override fun onInfoButton() {
                output.onViewEvent(DorisViewEvent.InfoButtonTap)
                informationDialog.show()
            }

            override fun onEpgButton() {
                output.onViewEvent(DorisViewEvent.EpgButtonTap)
            }
        })

        components.timeBar.setOutput(object : ISeekableTimeBarComponent.Output {
            // SeekBarValueChanged is always sent first. With the UI hidden, only the
            // forward/rewind indicator appears and the view state is left alone. Otherwise the
            // state moves to Seeking, the live-edge and skip-marker UI follow the position, and
            // SeekBarValueChanged is sent a second time after the preview request.
            override fun onSeekStarted(pressCount: Int, accumulatedOffsetMs: Long, position: Long, duration: Long) {
                output.onViewEvent(DorisViewEvent.SeekBarValueChanged(position))

                if (viewStateManager.state == ViewState.UiHidden) {
                    showSeekIndicator(accumulatedOffsetMs)
                    return
                }

                viewStateManager.mutate(StateChangingEvent.SeekingStarted)
                updateLiveEdgeUi(position, duration)
                components.skipMarker.updatePosition(position, duration)

                output.onViewEvent(DorisViewEvent.RequestPreviewImage(position))
                output.onViewEvent(DorisViewEvent.SeekBarValueChanged(position))

                view.plugins.viewAccessibilityManager.speak(
                    ViewAccessibilityTvManager.AccessibilityAction.Seek(accumulatedOffsetMs)
                )
            }

            // Same flow as onSeekStarted but without the Seeking mutation. It relies on the state
            // already having been set by onSeekStarted.
            override fun onSeekUpdated(pressCount: Int, accumulatedOffsetMs: Long, position: Long, duration: Long) {
                output.onViewEvent(DorisViewEvent.SeekBarValueChanged(position))

                if (viewStateManager.state == ViewState.UiHidden) {
                    showSeekIndicator(accumulatedOffsetMs)
                    return
                }

                updateLiveEdgeUi(position, duration)
                components.skipMarker.updatePosition(position, duration)

                output.onViewEvent(DorisViewEvent.RequestPreviewImage(position))
                output.onViewEvent(DorisViewEvent.SeekBarValueChanged(position))

                view.plugins.viewAccessibilityManager.speak(
                    ViewAccessibilityTvManager.AccessibilityAction.Seek(accumulatedOffsetMs)
                )
            }

            // In hidden mode only the indicator is dismissed. Otherwise SeekingEnded leaves the
            // Seeking state, and that lets updatePosition push player positions to the time bar
            // again.
            override fun onSeekCommitted(position: Long, duration: Long) {
                if (viewStateManager.state == ViewState.UiHidden) {
                    components.forwardRewindIndicator.hideImmediately()
                    return
                }

                viewStateManager.mutate(StateChangingEvent.SeekingEnded)
                updateLiveEdgeUi(position, duration)
                components.skipMarker.updatePosition(position, duration)
            }

            // Past the threshold, a hidden-UI seek swaps the small indicator for the full
            // controls. When the UI is already visible, nothing happens.
            override fun onSeekThresholdReached(accumulatedOffsetMs: Long) {
                if (viewStateManager.state == ViewState.UiHidden) {
                    components.forwardRewindIndicator.hideImmediately()
                    viewStateManager.mutate(StateChangingEvent.UserInteractionBegan)
                }
            }

            // When the UI is hidden, it is revealed first. This way FastSeekingStarted is applied
            // after UserInteractionBegan instead of straight from UiHidden.
            override fun onFastSeekStarted(direction: Int, speed: Int) {
                view.plugins.viewAccessibilityManager.speak(
                    ViewAccessibilityTvManager.AccessibilityAction.FastSeek(direction, speed)
                )

                if (viewStateManager.state == ViewState.UiHidden) {
                    components.forwardRewindIndicator.hideImmediately()
                    viewStateManager.mutate(StateChangingEvent.UserInteractionBegan)
                }

                viewStateManager.mutate(StateChangingEvent.FastSeekingStarted)
                output.onViewEvent(DorisViewEvent.EnterFastSeek)
            }

            override fun onFastSeekSpeedChanged(direction: Int, speed: Int) {
                view.plugins.viewAccessibilityManager.speak(
                    ViewAccessibilityTvManager.AccessibilityAction.FastSeek(direction, speed)
                )
            }

            // This callback carries no duration, so the cached durationMs is used. updatePosition
            // keeps that value current even during fast seeking, because it assigns the cache
            // before its early return.
            override fun onFastSeekPosition(position: Long, speed: Int) {
                updateLiveEdgeUi(position, durationMs)

                output.onViewEvent(DorisViewEvent.RequestPreviewImage(position))
                output.onViewEvent(DorisViewEvent.SeekBarValueChanged(position))
            }

            // Leaves FastSeeking before reporting the final position, so later updatePosition
            // calls refresh the time bar again.
            override fun onFastSeekEnded(position: Long) {
                viewStateManager.mutate(StateChangingEvent.FastSeekingEnded)
                updateLiveEdgeUi(position, durationMs)

                output.onViewEvent(DorisViewEvent.SeekBarValueChanged(position))
                output.onViewEvent(DorisViewEvent.ExitFastSeek)
            }

            override fun onGoToLive() {
                viewStateManager.mutate(StateChangingEvent.TapOnControl)
                output.onViewEvent(DorisViewEvent.LiveBadgeButtonTap)
            }

            // A tap on the time bar toggles playback, just like the media play/pause key.
            override fun onTimeBarTap() {
                handlePlayPauseButtonTap()
            }
        })

        components.skipMarker.setKeyEventOutput(object : IBaseComponentKeyEventOutput {
            // With the UI hidden, a D-pad direction press on the skip marker only reveals the UI
            // and is consumed by returning true. Any other key, or any key while the UI is
            // visible, returns false.
            override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                if (viewStateManager.state == ViewState.UiHidden && event.isDpadDirection) {
                    viewStateManager.mutate(StateChangingEvent.UserInteractionBegan)
                    return true
                }

                return false
            }
        })

        components.skipMarker.setOutput(object : ISkipMarkerComponent.Output {
            // Focus is requested only when the marker becomes active. Deactivation moves no focus
            // here.
            override fun onSkipMarkerActive(active: Boolean) {
                if (active) {
                    // Focus the skip marker so it can be reached with the D-Pad.
                    view.plugins.viewFocusEventManager.requestFocus(components.skipMarker)
                }
            }

            override fun onSkipMarkerTap(skipMarker: SkipMarker) {
                // The skip is also reported as a seek-bar change to the marker's endTimeMs, so
                // listeners of both events see the jump target.
                output.onViewEvent(DorisViewEvent.SkipMarkerButtonTap(skipMarker))
                output.onViewEvent(DorisViewEvent.SeekBarValueChanged(skipMarker.endTimeMs))
            }

            override fun onWatchFromStartMarkerTap() {
                // Watching from the start is reported only as a seek-bar value of 0.
                output.onViewEvent(DorisViewEvent.SeekBarValueChanged(0))
            }
        })
    }

    override fun bindViewPluginsOutput() {
        // Orientation changes from the config plugin are written straight into the screen-state
        // view model.
        view.plugins.viewConfigChangePlugin.setOutput { isLandscape ->
            viewModel.screenStateViewModel.isLandscape = isLandscape
        }

        view.plugins.viewTimerManager.setOutput(object : ViewTimerManager.Output {
            // An inactivity timeout ends the user interaction through UserInteractionEnd.
            override fun onUserInteractionTimeout() {
                viewStateManager.mutate(StateChangingEvent.UserInteractionEnd)
            }
        })

        view.plugins.viewKeyEventDispatcher.setOutput(object : ViewKeyEventDispatcher.Output {
            // The toggle key always flips playback. The dedicated play and pause keys below use
            // the cached isPlaying, so they never flip playback the wrong way.
            override fun onMediaPlayPauseButtonPressed() {
                handlePlayPauseButtonTap()
            }

            override fun onMediaPlayButtonPressed() {
                // Play is ignored while already playing. For example, isPlaying = true returns
                // before any toggle.
                if (isPlaying) return
                handlePlayPauseButtonTap()
            }

            override fun onMediaPauseButtonPressed() {
                // Pause is ignored while already paused.
                if (!isPlaying) return
                handlePlayPauseButtonTap()
            }

            // Back hides the UI through HideUi.
            override fun onBackButtonPressed() {
                viewStateManager.mutate(StateChangingEvent.HideUi)
            }

            override fun onKeyUp(keyCode: Int, event: KeyEvent) {
                // Every key release except Back counts as user interaction, so Back does not undo
                // its own HideUi.
                if (!event.isBack) {
                    viewStateManager.mutate(StateChangingEvent.UserInteractionBegan)
                }
            }

            override fun onSeekKeyEvent(event: KeyEvent) {
                // Live without DVR can't be seeked, so seek keys are not passed to the time bar.
                if (currentVideoType.isLiveWithoutDvr()) {
                    return
                }

                // The time bar accumulates seek keys and reports back through the onSeek* and
                // onFastSeek* callbacks above.
                components.timeBar.feedKeyEvent(event)
            }
        })

        view.plugins.viewNerdStatsManager.setOutput(object : ViewNerdStatsManager.Output {
            // The request is only forwarded. The stats themselves come back through a path this
            // controller leaves as a no-op (updatePlaybackStats is empty).
            override fun onRequestNerdStats() {
                output.onViewEvent(DorisViewEvent.RequestNerdStats)
            }
        })
    }

    /**
     * Rebuilds the whole component tree when the display type really changes, then re-points
     * everything that holds a reference to the old components.
     */
    override fun onDisplayTypeChanged(
        previousDisplayType: DisplayType,
        newDisplayType: DisplayType
    ) {
        // A display type that DisplayTypeUtils considers the same leaves the current components
        // and their bindings untouched. The skip is logged at debug level.
        if (DisplayTypeUtils.isSame(previousDisplayType, newDisplayType)) {
            LogInstrumentation.d(TAG, "Ignoring same display type: $newDisplayType")
            return
        }

        // The old components are removed before new ones are created for the new display type. The
        // new set then receives the type itself.
        view.removeComponents()
        view.components = view.createComponents(newDisplayType)
        view.components.onDisplayTypeChanged(newDisplayType)
        bindComponentsOutput() // Components control tree recreated, need to re-bind all of their outputs.

        // The appearance manager keeps its own components reference, so it must be reassigned.
        // Otherwise it would keep styling the removed tree.
        viewAppearanceManager.components = view.components
        viewAppearanceManager.onDisplayTypeChanged()

        output.onViewEvent(DorisViewEvent.DisplayTypeChanged(newDisplayType))
    }

    //endregion

    //region Private functions

    private fun showSeekIndicator(accumulatedOffsetMs: Long) {
        // A zero offset takes the rewind branch, and the indicator gets the magnitude. The seek
        // itself went out as SeekBarValueChanged before the hidden-UI check.
        if (accumulatedOffsetMs > 0) {
            // For example, an offset of 10000 shows forward 10000, and -10000 shows rewind
            // abs(-10000) = 10000.
            components.forwardRewindIndicator.showForward(accumulatedOffsetMs)
        } else {
            components.forwardRewindIndicator.showRewind(abs(accumulatedOffsetMs))
        }

        view.plugins.viewAccessibilityManager.speak(
            ViewAccessibilityTvManager.AccessibilityAction.Seek(accumulatedOffsetMs)
        )
    }

    /**
     * isPlaying holds the state before the tap, because it is only changed by onIsPlayingChanged
     * and not flipped here. A playing state takes the pause branch, and anything else takes the
     * play branch.
     */
    private fun handlePlayPauseButtonTap() {
        // Live without DVR can't be paused, so play/pause taps are ignored.
        if (currentVideoType.isLiveWithoutDvr()) {
            return
        }

        if (isPlaying) {
            // Pausing: show the pause ad.
            components.pauseAd.showAd()

            // Pausing reveals the controls. This goes through view.plugins.viewStateManager, the
            // same object as the viewStateManager getter.
            view.plugins.viewStateManager.mutate(StateChangingEvent.UserInteractionBegan)
            view.plugins.viewAccessibilityManager.speak(
                ViewAccessibilityTvManager.AccessibilityAction.Pause(currentPositionMs)
            )
            output.onViewEvent(DorisViewEvent.PauseButtonTap)
        } else {
            // Resuming hides the pause ad and advances the pause-ad index once per play tap. The
            // view state is not changed on this path.
            components.pauseAd.hideAd()
            view.plugins.viewAccessibilityManager.speak(
                ViewAccessibilityTvManager.AccessibilityAction.Play(currentPositionMs)
            )

            output.onViewEvent(DorisViewEvent.PlayButtonTap)
            nonLinearAdsViewModel.incrementPauseAdIndex()
        }
    }

    //endregion

    //region Public functions

    override fun onTogglesViewModelChanged(forceNotifyStateChange: Boolean) {
        // Re-notify the current view state so that sub-state changes reach the observers.
        if (forceNotifyStateChange) {
            viewStateManager.forceNotifyStateChange()
        }

        // Components are refreshed after the optional re-notify, so observers and components both
        // see the new toggles.
        components.onTogglesViewModelChanged()
    }

    override fun onVideoTypeChanged(videoType: VideoType) {
        // The sub-state depends on the video type, so re-notify even if the view state itself hasn't changed.
        viewStateManager.forceNotifyStateChange()
        components.onVideoTypeChanged(videoType)
    }

    override fun onTracksChanged() {
        // The settings dialog re-reads its track lists. The tracks themselves are stored by
        // updateTracks into mediaViewModel.
        settingsDialog.refreshTracks()
    }

    override fun onMetadataViewModelChanged() {
        // The content metadata is rebuilt from the whole metadata view model on every change, then
        // reported.
        val contentMetadata = ContentMetadataUtil.createContentMetadata(metadataViewModel)
        output.onViewEvent(DorisViewEvent.MetadataChanged(contentMetadata))
    }

    override fun showCastUi(state: CastState) {
        // No cast UI on TV.
    }

    override fun showPlaying() {
        components.playPauseIndicator.showPlaying()
    }

    override fun showPaused() {
        components.playPauseIndicator.showPaused()
    }

    override fun showLoading() {
        components.loading.show()
    }

    override fun hideLoading() {
        components.loading.hide()
    }

    override fun showPreparing() {
        // The shutter is closed before the Prepare mutation, so the video surface stays covered
        // while preparing. showPrepared reverses both steps.
        closeShutter()
        viewStateManager.mutate(StateChangingEvent.Prepare)
    }

    override fun showPrepared() {
        openShutter()
        viewStateManager.mutate(StateChangingEvent.HideUi)
    }

    override fun showRestart() {
        // Open dialogs are dismissed before Restart, so none stays over the restarted UI.
        dismissDialogs()
        viewStateManager.mutate(StateChangingEvent.Restart)
    }

    override fun showStopped() {
        // Reset everything independent of the core view state
        resetComponents()

        // The component reset runs first, then the base class's own stop handling, and the
        // settings dialog is reset last.
        super.showStopped()

        settingsDialog.reset()
    }

    private fun resetComponents() {
        // The time bar returns to an empty timeline: window start C.TIME_UNSET, and 0 for
        // position, buffer and duration.
        components.timeBar.updatePosition(
            windowStartTimeMs = C.TIME_UNSET,
            currentPosition = 0,
            bufferedPosition = 0,
            duration = 0
        )

        components.skipMarker.updatePosition(
            currentPosition = C.TIME_UNSET,
            duration = 0,
        )

        // Both live-edge flags are cleared directly, without asking liveEdgeHolder, since no
        // timeline remains.
        updateLiveEdgeUi(
            isOnLiveEdge = false,
            isOnDvrStart = false,
        )
    }

    override fun updatePosition(
        windowStartTimeMs: Long,
        currentPosition: Long,
        bufferedPosition: Long,
        duration: Long
    ) {
        // Position and duration are cached before the state check, so the play/pause speech and
        // the fast-seek duration stay current during seeking.
        currentPositionMs = currentPosition
        durationMs = duration

        // While the user is seeking, player ticks must not overwrite the position the time bar is
        // showing. The UI is left untouched until SeekingEnded or FastSeekingEnded.
        if (viewStateManager.state.isOneOf(ViewState.Seeking, ViewState.FastSeeking)) {
            return
        }

        components.timeBar.updatePosition(
            windowStartTimeMs = windowStartTimeMs,
            currentPosition = currentPosition,
            bufferedPosition = bufferedPosition,
            duration = duration
        )

        components.skipMarker.updatePosition(currentPosition, duration)

        updateLiveEdgeUi(currentPosition, duration)
    }

    private fun updateLiveEdgeUi(position: Long, duration: Long) {
        // Only live content asks liveEdgeHolder. Any non-live type always reports not on the live
        // edge and not at the DVR start.
        if (currentVideoType.isLive()) {
            updateLiveEdgeUi(
                isOnLiveEdge = liveEdgeHolder.isOnLiveEdge(position, duration),
                isOnDvrStart = liveEdgeHolder.isOnDvrStart(position),
            )
        } else {
            updateLiveEdgeUi(isOnLiveEdge = false, isOnDvrStart = false)
        }
    }

    private fun updateLiveEdgeUi(isOnLiveEdge: Boolean, isOnDvrStart: Boolean) {
        // The time bar, the now-playing component and the settings dialog all receive the same
        // live-edge flag. Only the settings dialog gets the DVR-start flag.
        components.timeBar.setIsOnLiveEdge(isOnLiveEdge)
        components.nowPlaying.setIsOnLiveEdge(isOnLiveEdge)

        settingsDialog.setIsOnLiveEdge(isOnLiveEdge)
        settingsDialog.setIsOnDvrStart(isOnDvrStart)
    }

    override fun updateAspectRatio(aspectRatio: Float) {
        view.setAspectRatio(aspectRatio)
    }

    override fun updateTracks(tracks: List<Track>) {
        mediaViewModel.setTracks(tracks)
    }

    override fun showCues(cues: MutableList<Cue>?) {
        view.showCues(cues)
    }

    override fun showError(title: String?, message: String?) {
        // Dialogs are dismissed and the state moves to Error before the text is stored and shown.
        // The stored title and message stay in mediaViewModel for later reads.
        dismissDialogs()
        viewStateManager.mutate(StateChangingEvent.Error)
        mediaViewModel.errorTitle = title
        mediaViewModel.errorMessage = message
        components.error.showError(title, message)
    }

    override fun showPreviewImage(image: Bitmap?, positionMs: Long) {
        components.timeBar.showPreview(image, positionMs)
    }

    override fun updatePlaylist(queue: Queue<*>?) {
        // The queue is assigned first and then announced with notifyChanged, so observers read the
        // new queue.
        viewModel.playlistViewModel.queue = queue
        viewModel.playlistViewModel.notifyChanged()
    }

    override fun openShutter() {
        // INVISIBLE hides the shutter but keeps its layout space, unlike GONE.
        view.shutterView.visibility = View.INVISIBLE
    }

    override fun closeShutter() {
        view.shutterView.visibility = View.VISIBLE
    }

    override fun onTimelineReady(defaultPosition: Long, duration: Long) {
        // liveEdgeHolder takes the timeline's default position and duration, which it uses for its
        // later isOnLiveEdge and isOnDvrStart checks.
        liveEdgeHolder.onTimelineReady(defaultPosition, duration)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // This cache is the only source of isPlaying for the play/pause handlers above.
        this.isPlaying = isPlaying
    }

    override fun onAdBreakStarted() {
        // Ad breaks and skipped ads only drive view-state changes here. Per-ad starts, resumes and
        // pauses only update the play/pause indicator.
        viewStateManager.mutate(StateChangingEvent.AdStarted)
    }

    override fun onAdBreakEnded() {
        viewStateManager.mutate(StateChangingEvent.AdEnded)
    }

    override fun onAdStarted(overlayInfo: DorisAdOverlayInfo?) {
        components.playPauseIndicator.showPlaying()
    }

    override fun onAdProgress(progress: DorisAdProgress) {
    }

    override fun onAdEnded() {
    }

    override fun onAdSkipped() {
        viewStateManager.mutate(StateChangingEvent.AdSkipped)
    }

    override fun onAdResume() {
        components.playPauseIndicator.showPlaying()
    }

    override fun onAdPause() {
        components.playPauseIndicator.showPaused()
    }

    override fun onAdMarkersChanged(adGroupTimesMs: LongArray, playedAdGroups: BooleanArray?) {
        components.timeBar.updateAdMarkers(adGroupTimesMs, playedAdGroups)
    }

    override fun onAdChoicesClicked(info: DorisAdChoicesInfo) {
        output.onViewEvent(DorisViewEvent.AdChoicesClicked)
        // The event is reported before the dialog opens with the ad's choices info.
        adChoicesDialog.show(info)
    }

    override fun onStart() {
        output.onViewEvent(DorisViewEvent.HostStarted)
    }

    override fun onStop() {
        output.onViewEvent(DorisViewEvent.HostStopped)
    }

    override fun onDestroy() {
        // The base class tears down first, and HostDestroyed is reported afterwards.
        super.onDestroy()
        output.onViewEvent(DorisViewEvent.HostDestroyed)
    }

    override fun updatePlaybackStats(stats: PlaybackStats?) {
    }

    //endregion

    //region Dialog Creation

    private fun createSettingsDialog(): ISettingsDialog =
        TvSettingsDialog.create(view, viewModel).apply {
            // The shared settingsOutput object is attached to each dialog this factory creates.
            setOutput(settingsOutput)
        }

    /**
     * settingsOutput is declared above settingsDialog, so it is initialized before
     * createSettingsDialog reads it. Moving it below settingsDialog would attach an uninitialized
     * value.
     */
    private val settingsOutput = object : ISettingsDialog.Output {
        override fun onShown() {
            // The settings, information and ad choices dialogs all map their show and dismiss to
            // the same DialogShown and DialogDismissed events.
            viewStateManager.mutate(StateChangingEvent.DialogShown)
        }

        override fun onDismissed() {
            viewStateManager.mutate(StateChangingEvent.DialogDismissed)
        }

        override fun onSubtitleTrackSelected(track: Track) {
            // Subtitle and audio choices are reported with the same TrackSelectionTap event,
            // carrying the chosen track.
            output.onViewEvent(DorisViewEvent.TrackSelectionTap(track))
        }

        override fun onAudioTrackSelected(track: Track) {
            output.onViewEvent(DorisViewEvent.TrackSelectionTap(track))
        }
    }

    /**
     * All three dialogs are dismissed. showRestart and showError call this before changing state.
     */
    private fun dismissDialogs() {
        informationDialog.dismiss()
        settingsDialog.dismiss()
        adChoicesDialog.dismiss()
    }

    //endregion

    //region Components + Plugins

    private val components: TvPlayerViewComponents
        get() = view.components

    /**
     * These getters re-read view.plugins and view.components on every access, so code here always
     * reaches the current objects after a component rebuild.
     */
    private val viewStateManager: TvViewStateManager
        get() = view.plugins.viewStateManager

    private val viewAppearanceManager: TvViewAppearanceManager
        get() = view.plugins.viewAppearanceManager

    //endregion

    //region Properties/Fields

    private var currentPositionMs = 0L

    /**
     * Both the fast-seek callbacks and resetComponents depend on updatePosition having set this
     * value. It stays 0 until the first update.
     */
    private var durationMs = 0L

    private var isPlaying = false

    //endregion

    //region Dialogs

    private val settingsDialog: ISettingsDialog = createSettingsDialog()
    private val informationDialog = TvInformationDialog.create(view, viewModel)
    private val adChoicesDialog = TvAdChoicesDialog.create(view, viewModel)

    //endregion

    init {
        informationDialog.setOutput(object : IInformationDialog.Output {
            override fun onShown() {
                viewStateManager.mutate(StateChangingEvent.DialogShown)
            }

            override fun onDismissed() {
                viewStateManager.mutate(StateChangingEvent.DialogDismissed)
            }
        })

        // On dismissal, AdChoicesClosed is reported before the state mutation.
        adChoicesDialog.setOutput(object : TvAdChoicesDialog.Output {
            override fun onShown() {
                viewStateManager.mutate(StateChangingEvent.DialogShown)
            }

            override fun onDismissed() {
                output.onViewEvent(DorisViewEvent.AdChoicesClosed)
                viewStateManager.mutate(StateChangingEvent.DialogDismissed)
            }
        })

        // The last step of construction puts the view state into Prepare, once every dialog output
        // is wired.
        viewStateManager.mutate(StateChangingEvent.Prepare)
    }

    companion object {
        /**
         * The fully qualified class name, used as the log tag.
         */
        private val TAG = TvViewController::class.java.name
    }
}

/*
 * Connects a VR player view to the shared Doris view model and to the output that receives view
 * events. Callbacks from the view's components and plugins (top bar, time bar, centre controls,
 * skip markers, pointer, back press, timers) become DorisViewEvent values on output and
 * StateChangingEvent values on the VR view state manager. Player-side callbacks inherited from
 * BaseViewController (position, play state, ads, errors, lifecycle) flow the other way and update
 * the components and the TV dialogs. The construction block creates and wires the three dialogs
 * and then enters the Prepare state. A display type change swaps the whole component set and
 * rebinds every component output.
 */
package com.alletec.doris.ui.view

import android.content.Context
import android.graphics.Bitmap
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
import com.alletec.doris.sourceresolver.data.ContentMetadata
import com.alletec.doris.ui.entity.marker.SkipMarker
import com.alletec.doris.ui.utils.ContentMetadataUtil
import com.alletec.doris.ui.utils.DisplayTypeUtils
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.components.shared.error.base.IErrorOverlayComponent
import com.alletec.doris.ui.view.components.shared.skipmarker.base.ISkipMarkerComponent
import com.alletec.doris.ui.view.components.shared.timebar.base.ISeekableTimeBarComponent
import com.alletec.doris.ui.view.components.shared.topbar.base.ITopBarComponent
import com.alletec.doris.ui.view.components.vr.VrPlayerView
import com.alletec.doris.ui.view.components.vr.VrPlayerViewComponents
import com.alletec.doris.ui.view.components.vr.back.VrBackComponent
import com.alletec.doris.ui.view.components.vr.controls.VrPlaybackControlsComponent
import com.alletec.doris.ui.view.components.vr.playlist.VrBottomView
import com.alletec.doris.ui.view.dialog.shared.IInformationDialog
import com.alletec.doris.ui.view.dialog.shared.ISettingsDialog
import com.alletec.doris.ui.view.dialog.tv.TvAdChoicesDialog
import com.alletec.doris.ui.view.dialog.tv.TvInformationDialog
import com.alletec.doris.ui.view.dialog.tv.TvSettingsDialog
import com.alletec.doris.ui.view.plugin.appearance.VrViewAppearanceManager
import com.alletec.doris.ui.view.plugin.nerdstats.ViewNerdStatsManager
import com.alletec.doris.ui.view.plugin.viewstate.StateChangingEvent
import com.alletec.doris.ui.view.plugin.viewstate.ViewState
import com.alletec.doris.ui.view.plugin.viewstate.ViewTimerManager
import com.alletec.doris.ui.view.plugin.viewstate.VrViewStateManager
import com.alletec.doris.ui.view.plugin.vr.ViewBackPressPlugin
import com.alletec.doris.ui.view.plugin.vr.ViewPointerEventManager
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType

/**
 * Constructor arguments are passed unchanged to BaseViewController, which exposes the view, view
 * model, output and holders used below.
 */
internal class VrViewController(
    context: Context,
    view: VrPlayerView,
    viewModel: DorisViewModel,
    serviceContainer: ServiceContainer,
    output: DorisOutput
) : BaseViewController<VrPlayerView>(
    context, view, viewModel, serviceContainer, output
) {
    /**
     * Read from the view on every access, so once onDisplayTypeChanged replaces view.components,
     * all later calls here reach the new component set instead of a stale reference.
     */
    private val components: VrPlayerViewComponents
        get() = view.components

    /**
     * Read through view.plugins on each access, like components.
     */
    private val viewStateManager: VrViewStateManager
        get() = view.plugins.viewStateManager

    private val viewAppearanceManager: VrViewAppearanceManager
        get() = view.plugins.viewAppearanceManager

    /**
     * Must stay declared above the init block, because Kotlin runs initializers in declaration
     * order and init passes this object to the settings dialog. Subtitle and audio selections send
     * the same TrackSelectionTap event, and the Track value tells them apart.
     */
    private val settingsOutput = object : ISettingsDialog.Output {
        override fun onShown() {
            viewStateManager.mutate(StateChangingEvent.DialogShown)
        }

        override fun onDismissed() {
            viewStateManager.mutate(StateChangingEvent.DialogDismissed)
        }

        override fun onSubtitleTrackSelected(track: Track) {
            output.onViewEvent(DorisViewEvent.TrackSelectionTap(track))
        }

        override fun onAudioTrackSelected(track: Track) {
            output.onViewEvent(DorisViewEvent.TrackSelectionTap(track))
        }
    }
    private val settingsDialog: ISettingsDialog
    private val informationDialog: TvInformationDialog
    private val adChoicesDialog: TvAdChoicesDialog

    /**
     * Written on every updatePosition call, including while the user is seeking and the time bar
     * is left alone.
     */
    private var currentPositionMs = 0L
    /**
     * Set by showPlaying, showPaused and onIsPlayingChanged; handleAdPlayPauseTap reads it to pick
     * between the pause and play events.
     */
    private var isPlaying = false

    /**
     * Every dialog reports show and dismiss to the state manager as DialogShown and
     * DialogDismissed.
     */
    init {
        val dialog = TvSettingsDialog.create(view, viewModel)
        dialog.setOutput(settingsOutput)
        this.settingsDialog = dialog

        this.informationDialog = TvInformationDialog.create(view, viewModel)
        this.adChoicesDialog = TvAdChoicesDialog.create(view, viewModel)

        informationDialog.setOutput(object : IInformationDialog.Output {
            override fun onShown() {
                viewStateManager.mutate(StateChangingEvent.DialogShown)
            }

            override fun onDismissed() {
                viewStateManager.mutate(StateChangingEvent.DialogDismissed)
            }
        })

        adChoicesDialog.setOutput(object : TvAdChoicesDialog.Output {
            override fun onShown() {
                viewStateManager.mutate(StateChangingEvent.DialogShown)
            }

            // AdChoicesClosed is emitted before the state changes back, so the output hears about
            // the close first.
            override fun onDismissed() {
                output.onViewEvent(DorisViewEvent.AdChoicesClosed)
                viewStateManager.mutate(StateChangingEvent.DialogDismissed)
            }
        })

        // Puts the view state manager in its preparing state as soon as the controller exists;
        // showPreparing repeats the same event later.
        viewStateManager.mutate(StateChangingEvent.Prepare)
    }

    /**
     * Binds listeners on the current component instances; onDisplayTypeChanged calls it again
     * because freshly created components start without outputs.
     */
    override fun bindComponentsOutput() {
        components.error.setOutput(object : IErrorOverlayComponent.Output {
            override fun onRetry() {
                viewStateManager.mutate(StateChangingEvent.Prepare)
                // A null content id is sent as an empty string, and the stream kind is labelled
                // "LIVE" or "VOD" from videoType.isLive.
                output.onViewEvent(DorisViewEvent.RetryButtonTap(metadataViewModel.id ?: "", if (mediaViewModel.videoType.isLive) "LIVE" else "VOD"))
            }
        })
        components.topBar.setOutput(object : ITopBarComponent.Output {
            override fun onAnnotations() {
                output.onViewEvent(DorisViewEvent.AnnotationsButtonTap)
            }

            override fun onStatsButton() {
                output.onViewEvent(DorisViewEvent.StatsButtonTap)
            }

            // Emits the tap event first and then opens the dialog, whose own output then reports
            // DialogShown.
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
        components.back.setOutput(object : VrBackComponent.Output {
            override fun onBack() {
                output.onViewEvent(DorisViewEvent.BackButtonTap)
            }
        })
        components.timeBar.setOutput(object : ISeekableTimeBarComponent.Output {
            // Only the start of a seek switches the state manager to seeking. Start and update
            // move the live-edge UI and skip marker to the scrub position and request a preview
            // frame for it, while updatePosition stops pushing player progress into the time bar.
            override fun onSeekStarted(pressCount: Int, accumulatedOffsetMs: Long, position: Long, duration: Long) {
                viewStateManager.mutate(StateChangingEvent.SeekingStarted)
                updateLiveEdgeUi(position, duration)
                components.skipMarker.updatePosition(position, duration)
                output.onViewEvent(DorisViewEvent.RequestPreviewImage(position))
            }

            override fun onSeekUpdated(pressCount: Int, accumulatedOffsetMs: Long, position: Long, duration: Long) {
                updateLiveEdgeUi(position, duration)
                components.skipMarker.updatePosition(position, duration)
                output.onViewEvent(DorisViewEvent.RequestPreviewImage(position))
            }

            // Ends the seeking state and sends SeekBarValueChanged with the final position; the
            // started and updated callbacks only preview.
            override fun onSeekCommitted(position: Long, duration: Long) {
                viewStateManager.mutate(StateChangingEvent.SeekingEnded)
                updateLiveEdgeUi(position, duration)
                components.skipMarker.updatePosition(position, duration)
                output.onViewEvent(DorisViewEvent.SeekBarValueChanged(position))
            }

            override fun onGoToLive() {
                viewStateManager.mutate(StateChangingEvent.TapOnControl)
                output.onViewEvent(DorisViewEvent.LiveBadgeButtonTap)
            }
        })
        components.centerControls.setOutput(object : VrPlaybackControlsComponent.Output {
            // Hides the pause ad and advances the pause ad index, so the next pause can show the
            // next ad; onPause shows it again.
            override fun onPlay() {
                components.pauseAd.hideAd()
                viewStateManager.mutate(StateChangingEvent.UserInteractionBegan)
                output.onViewEvent(DorisViewEvent.PlayButtonTap)
                nonLinearAdsViewModel.incrementPauseAdIndex()
            }

            override fun onPause() {
                components.pauseAd.showAd()
                viewStateManager.mutate(StateChangingEvent.UserInteractionBegan)
                output.onViewEvent(DorisViewEvent.PauseButtonTap)
            }

            // Ignored for live streams without DVR. The backward interval is negated, so a 10000
            // ms interval sends RewindButtonTap(-10000), while forward sends its interval as is.
            override fun onRewind() {
                if (currentVideoType.isLiveWithoutDvr) return
                val seekIntervalData = viewModel.seekBarViewModel.getSeekInterval(currentVideoType)
                viewStateManager.mutate(StateChangingEvent.UserInteractionBegan)
                output.onViewEvent(DorisViewEvent.RewindButtonTap(-seekIntervalData.seekBackwardIntervalMs))
            }

            override fun onForward() {
                if (currentVideoType.isLiveWithoutDvr) return
                val seekIntervalData = viewModel.seekBarViewModel.getSeekInterval(currentVideoType)
                viewStateManager.mutate(StateChangingEvent.UserInteractionBegan)
                output.onViewEvent(DorisViewEvent.ForwardButtonTap(seekIntervalData.seekForwardIntervalMs))
            }
        })
        components.skipMarker.setOutput(object : ISkipMarkerComponent.Output {
            // Emits the tap and then a seek to the marker's end time; watching from start seeks to
            // position 0.
            override fun onSkipMarkerTap(skipMarker: SkipMarker) {
                output.onViewEvent(DorisViewEvent.SkipMarkerButtonTap(skipMarker))
                output.onViewEvent(DorisViewEvent.SeekBarValueChanged(skipMarker.endTimeMs))
            }

            override fun onWatchFromStartMarkerTap() {
                output.onViewEvent(DorisViewEvent.SeekBarValueChanged(0))
            }

            override fun onSkipMarkerActive(active: Boolean) {
            }
        })

        // Interaction with the playlist bottom view keeps the controls visible.
        val bottomView: BaseView? = components.bottomView.view
        (bottomView as? VrBottomView)?.setOnInteraction {
            viewStateManager.mutate(StateChangingEvent.UserInteractionBegan)
        }

        // While an ad plays, a tap toggles ad playback instead of revealing the controls.
        view.plugins.viewPointerEventManager.setOutput(object : ViewPointerEventManager.Output {
            override fun onInteraction() {
                if (viewModel.adsStateViewModel.isAdPlaying) {
                    handleAdPlayPauseTap()
                    return
                }

                viewStateManager.mutate(StateChangingEvent.UserInteractionBegan)
            }
        })

        // The back key hides the UI here; the on-screen back component emits BackButtonTap
        // instead.
        view.plugins.viewBackPressPlugin.setOutput(object : ViewBackPressPlugin.Output {
            override fun onBack() {
                viewStateManager.mutate(StateChangingEvent.HideUi)
            }
        })
    }

    /**
     * Sends the opposite of the current state: PauseButtonTap while playing, otherwise
     * PlayButtonTap.
     */
    private fun handleAdPlayPauseTap() {
        if (isPlaying) {
            output.onViewEvent(DorisViewEvent.PauseButtonTap)
        } else {
            output.onViewEvent(DorisViewEvent.PlayButtonTap)
        }
    }

    override fun bindViewPluginsOutput() {
        // Stores the orientation reported by the view's configuration-change plugin in the screen
        // state view model.
        view.plugins.viewConfigChangePlugin.setOutput { isLandscape -> this.viewModel.screenStateViewModel.isLandscape = isLandscape }

        view.plugins.viewTimerManager.setOutput(object : ViewTimerManager.Output {
            // When the inactivity timer fires, the state manager receives UserInteractionEnd.
            override fun onUserInteractionTimeout() {
                viewStateManager.mutate(StateChangingEvent.UserInteractionEnd)
            }
        })

        view.plugins.viewNerdStatsManager.setOutput(object : ViewNerdStatsManager.Output {
            override fun onRequestNerdStats() {
                output.onViewEvent(DorisViewEvent.RequestNerdStats)
            }
        })
    }

    /**
     * Returns early when DisplayTypeUtils considers both types the same. Otherwise the old
     * components are removed before new ones are built, the new set is told its type, its outputs
     * are rebound, and the appearance manager is pointed at it before DisplayTypeChanged is
     * emitted.
     */
    override fun onDisplayTypeChanged(previousDisplayType: DisplayType, newDisplayType: DisplayType) {
        if (DisplayTypeUtils.isSame(previousDisplayType, newDisplayType)) return

        view.removeComponents()
        view.components = view.createComponents(newDisplayType)
        view.components.onDisplayTypeChanged(newDisplayType)
        this.bindComponentsOutput()

        viewAppearanceManager.components = view.components
        viewAppearanceManager.onDisplayTypeChanged()

        output.onViewEvent(DorisViewEvent.DisplayTypeChanged(newDisplayType))
    }

    /**
     * Live streams ask liveEdgeHolder whether the position sits at the live edge or the DVR start;
     * any other type clears both flags.
     */
    private fun updateLiveEdgeUi(position: Long, duration: Long) {
        if (currentVideoType.isLive) {
            updateLiveEdgeUi(
                liveEdgeHolder.isOnLiveEdge(position, duration),
                liveEdgeHolder.isOnDvrStart(position)
            )
            return
        }
        updateLiveEdgeUi(false, false)
    }

    /**
     * At the live edge, the forward button is disabled and the time bar, now-playing component and
     * settings dialog are told; the settings dialog also receives the DVR-start flag.
     */
    private fun updateLiveEdgeUi(isOnLiveEdge: Boolean, isOnDvrStart: Boolean) {
        components.timeBar.setIsOnLiveEdge(isOnLiveEdge)
        components.nowPlaying.setIsOnLiveEdge(isOnLiveEdge)
        components.centerControls.setForwardEnabled(!isOnLiveEdge)
        settingsDialog.setIsOnLiveEdge(isOnLiveEdge)
        settingsDialog.setIsOnDvrStart(isOnDvrStart)
    }

    /**
     * A forced notification re-sends the current view state before the components react to the
     * toggles.
     */
    override fun onTogglesViewModelChanged(forceNotifyStateChange: Boolean) {
        if (forceNotifyStateChange) {
            viewStateManager.forceNotifyStateChange()
        }

        components.onTogglesViewModelChanged()
    }

    /**
     * A video type change always re-sends the view state, since live and on-demand content lay out
     * controls differently.
     */
    override fun onVideoTypeChanged(videoType: VideoType) {
        viewStateManager.forceNotifyStateChange()
        components.onVideoTypeChanged(videoType)
    }

    /**
     * Only the settings dialog lists tracks, so it alone is refreshed.
     */
    override fun onTracksChanged() {
        settingsDialog.refreshTracks()
    }

    override fun onMetadataViewModelChanged() {
        // Builds a ContentMetadata from the metadata view model and forwards it in a
        // MetadataChanged event.
        val metadata: ContentMetadata = ContentMetadataUtil.createContentMetadata(metadataViewModel)
        output.onViewEvent(DorisViewEvent.MetadataChanged(metadata))
    }

    override fun showPlaying() {
        this.isPlaying = true
        components.centerControls.showPlaying()
    }

    override fun showPaused() {
        this.isPlaying = false
        components.centerControls.showPaused()
    }

    override fun showLoading() {
        components.loading.show()
    }

    override fun hideLoading() {
        components.loading.hide()
    }

    /**
     * The shutter covers the video while preparing; showPrepared uncovers it and hides the
     * controls.
     */
    override fun showPreparing() {
        closeShutter()
        viewStateManager.mutate(StateChangingEvent.Prepare)
    }

    override fun showPrepared() {
        openShutter()
        viewStateManager.mutate(StateChangingEvent.HideUi)
    }

    override fun showCastUi(state: CastState) {
    }

    /**
     * Open dialogs are dismissed before the state manager handles Restart.
     */
    override fun showRestart() {
        dismissDialogs()
        viewStateManager.mutate(StateChangingEvent.Restart)
    }

    /**
     * Clears positions and live-edge flags first, then runs the base stop handling, then resets
     * the settings dialog.
     */
    override fun showStopped() {
        resetComponents()
        super.showStopped()
        settingsDialog.reset()
    }

    private fun resetComponents() {
        // C.TIME_UNSET is the media3 marker for an unknown time, which clears the bar and the skip
        // marker.
        components.timeBar.updatePosition(C.TIME_UNSET, 0, 0, 0)
        components.skipMarker.updatePosition(C.TIME_UNSET, 0)
        updateLiveEdgeUi(false, false)
    }

    override fun updatePosition(windowStartTimeMs: Long, currentPosition: Long, bufferedPosition: Long, duration: Long) {
        // Recorded before the seeking check, so it follows playback even while the bar shows the
        // scrub position.
        currentPositionMs = currentPosition
        // While the user is seeking, the time bar shows the seek position instead of playback.
        if (viewStateManager.state.isOneOf(ViewState.Seeking, ViewState.FastSeeking)) {
            return
        }

        components.timeBar.updatePosition(windowStartTimeMs, currentPosition, bufferedPosition, duration)
        components.skipMarker.updatePosition(currentPosition, duration)
        updateLiveEdgeUi(currentPosition, duration)
    }

    override fun onTimelineReady(defaultPosition: Long, duration: Long) {
        // Gives liveEdgeHolder the timeline values that isOnLiveEdge and isOnDvrStart use.
        liveEdgeHolder.onTimelineReady(defaultPosition, duration)
    }

    override fun updateAspectRatio(aspectRatio: Float) {
        view.setAspectRatio(aspectRatio)
    }

    override fun updateTracks(tracks: List<Track>) {
        // Tracks are stored in mediaViewModel, which the settings dialog reads.
        mediaViewModel.setTracks(tracks)
    }

    override fun showCues(cues: List<Cue>?) {
        view.showCues(cues)
    }

    /**
     * Open dialogs are dismissed and the Error state entered before the text is stored in
     * mediaViewModel and shown on the error overlay.
     */
    override fun showError(title: String?, message: String?) {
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
        // The queue is assigned first and then notifyChanged lets observers of the playlist view
        // model read it.
        viewModel.playlistViewModel.queue = queue
        viewModel.playlistViewModel.notifyChanged()
    }

    /**
     * Hides the shutter so the video output becomes visible.
     */
    override fun openShutter() {
        view.shutterView.visibility = View.INVISIBLE
    }

    /**
     * Shows the shutter over the video output.
     */
    override fun closeShutter() {
        view.shutterView.visibility = View.VISIBLE
    }

    /**
     * Updates the flag only, without touching the centre controls as showPlaying and showPaused
     * do.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        this.isPlaying = isPlaying
    }

    override fun onAdBreakStarted() {
        viewStateManager.mutate(StateChangingEvent.AdStarted)
    }

    override fun onAdBreakEnded() {
        viewStateManager.mutate(StateChangingEvent.AdEnded)
    }

    override fun onAdStarted(overlayInfo: DorisAdOverlayInfo?) {
        // The play/pause indicator, not the centre controls, reflects ad playback state.
        components.playPauseIndicator.showPlaying()
    }

    override fun onAdProgress(progress: DorisAdProgress) {
    }

    override fun onAdResume() {
        components.playPauseIndicator.showPlaying()
    }

    override fun onAdPause() {
        components.playPauseIndicator.showPaused()
    }

    override fun onAdEnded() {
    }

    override fun onAdSkipped() {
        viewStateManager.mutate(StateChangingEvent.AdSkipped)
    }

    override fun onAdMarkersChanged(adGroupTimesMs: LongArray, playedAdGroups: BooleanArray?) {
        // Ad group times and their played flags go straight to the time bar for marker drawing.
        components.timeBar.updateAdMarkers(adGroupTimesMs, playedAdGroups)
    }

    override fun onAdChoicesClicked(info: DorisAdChoicesInfo) {
        // The click is reported before the dialog opens with the ad's AdChoices info.
        output.onViewEvent(DorisViewEvent.AdChoicesClicked)
        adChoicesDialog.show(info)
    }

    override fun onStart() {
        output.onViewEvent(DorisViewEvent.HostStarted)
    }

    override fun onStop() {
        output.onViewEvent(DorisViewEvent.HostStopped)
    }

    /**
     * Base teardown runs before HostDestroyed is emitted.
     */
    override fun onDestroy() {
        super.onDestroy()
        output.onViewEvent(DorisViewEvent.HostDestroyed)
    }

    /**
     * Closes all three dialogs; used before Restart and before showing an error.
     */
    private fun dismissDialogs() {
        informationDialog.dismiss()
        settingsDialog.dismiss()
        adChoicesDialog.dismiss()
    }

    override fun updatePlaybackStats(stats: PlaybackStats?) {
        // No-op.
    }

    companion object {
        /**
         * Fully qualified class name, held as a tag string.
         */
        private val TAG: String = VrViewController::class.java.name
    }
}

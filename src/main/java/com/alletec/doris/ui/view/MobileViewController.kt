/*
 * Drives the mobile player view by connecting the callbacks of its UI components and view plugins
 * to two outlets: transitions on the view state manager, which decides what is visible, and
 * DorisViewEvent values sent through output. Updates from the base controller flow the other way
 * into the components: playback position, loading, ads, errors, picture-in-picture and Cast state.
 * Shared state includes the view state, the replaceable settings dialog, the cached isPlaying flag
 * and the keyboard-seek burst counters. Components are read from view.components on every access.
 * After a display change that rebuilds them, bindComponentsOutput must run again, or the new
 * components have no callbacks. Playback position ticks are ignored while the view state is
 * seeking, so they do not overwrite a scrub in progress.
 */
package com.alletec.doris.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View

import androidx.media3.common.C
import androidx.media3.common.text.Cue

import com.alletec.doris.analytics.playback.PlaybackStats
import com.alletec.doris.chromecast.CastState
import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.entity.DorisAdChoicesInfo
import com.alletec.doris.entity.DorisAdOverlayInfo
import com.alletec.doris.entity.DorisAdProgress
import com.alletec.doris.entity.Queue
import com.alletec.doris.entity.QueueItem
import com.alletec.doris.entity.Track
import com.alletec.doris.entity.VideoType
import com.alletec.doris.service.ServiceContainer
import com.alletec.doris.ui.entity.annotation.Annotation
import com.alletec.doris.ui.entity.marker.SkipMarker
import com.alletec.doris.ui.utils.ContentMetadataUtil
import com.alletec.doris.ui.utils.DisplayTypeUtils
import com.alletec.doris.ui.view.components.mobile.MobilePlayerView
import com.alletec.doris.ui.view.components.mobile.MobilePlayerViewComponents
import com.alletec.doris.ui.view.components.mobile.ads.ISkipAdComponent
import com.alletec.doris.ui.view.components.mobile.cast.ICastButtonComponent
import com.alletec.doris.ui.view.components.mobile.close.base.ICloseButtonComponent
import com.alletec.doris.ui.view.components.mobile.countdown.ICountdownComponent
import com.alletec.doris.ui.view.components.mobile.expand.IExpandButtonComponent
import com.alletec.doris.ui.view.components.mobile.externaloverlay.base.IExternalOverlayComponent
import com.alletec.doris.ui.view.components.mobile.livetext.ILiveTextComponent
import com.alletec.doris.ui.view.components.mobile.nerdstats.base.INerdStatsComponent
import com.alletec.doris.ui.view.components.mobile.playlist.base.IPlaylistComponent
import com.alletec.doris.ui.view.components.mobile.progress.IAdProgressComponent
import com.alletec.doris.ui.view.components.mobile.restart.base.IRestartControlsComponent
import com.alletec.doris.ui.view.components.mobile.screencontrol.base.IScreenControlsComponent
import com.alletec.doris.ui.view.components.shared.controls.base.IPlaybackControlsComponent
import com.alletec.doris.ui.view.components.shared.error.base.IErrorOverlayComponent
import com.alletec.doris.ui.view.components.shared.skipmarker.base.ISkipMarkerComponent
import com.alletec.doris.ui.view.components.shared.timebar.base.ITimeBarComponent
import com.alletec.doris.ui.view.components.shared.topbar.base.ITopBarComponent
import com.alletec.doris.ui.view.dialog.mobile.MobileChromecastRouteDialog
import com.alletec.doris.ui.view.dialog.mobile.MobileSettingsDialog
import com.alletec.doris.ui.view.dialog.shared.ISettingsDialog
import com.alletec.doris.ui.view.plugin.appearance.MobileViewAppearanceManager
import com.alletec.doris.ui.view.plugin.chromecast.IViewCastStateObserver
import com.alletec.doris.ui.view.plugin.gesture.ViewGestureManager
import com.alletec.doris.ui.view.plugin.mobile.MobileKeyEventDispatcher
import com.alletec.doris.ui.view.plugin.nerdstats.ViewNerdStatsManager
import com.alletec.doris.ui.view.plugin.tts.ViewAccessibilityManager
import com.alletec.doris.ui.view.plugin.viewstate.MobileStateChangingEvent
import com.alletec.doris.ui.view.plugin.viewstate.MobileViewStateManager
import com.alletec.doris.ui.view.plugin.viewstate.StateChangingEvent
import com.alletec.doris.ui.view.plugin.viewstate.ViewState
import com.alletec.doris.ui.view.plugin.viewstate.ViewTimerManager
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType
import com.google.android.gms.cast.framework.CastStateListener
import com.newrelic.agent.android.instrumentation.LogInstrumentation

/**
 * Also implements the Cast framework's CastStateListener. After bindViewPluginsOutput registers
 * it, integer Cast states arrive in onCastStateChanged until onDestroy unregisters it.
 */
internal class MobileViewController(
    context: Context,
    view: MobilePlayerView,
    viewModel: DorisViewModel,
    serviceContainer: ServiceContainer,
    output: DorisOutput
) : BaseViewController<MobilePlayerView>(context, view, viewModel, serviceContainer, output),
    CastStateListener {

    companion object {
        private val TAG = MobileViewController::class.java.name

        /**
         * Size of one keyboard seek step. Each forward or backward key press adds plus or minus
         * this amount to the burst total, so three forward presses show 30000 ms.
         */
        private const val KEYBOARD_SMALL_SEEK_MS = 10_000L

        /**
         * How long the keyboard seek burst stays open after the last seek key. Each press restarts
         * this delay, and endKeyboardSeek runs once it passes with no further press.
         */
        private const val KEYBOARD_SEEK_HIDE_DELAY_MS = 700L
    }

    /**
     * Getter rather than a stored reference, so after onDisplayTypeChanged replaces
     * view.components every later call reaches the new component set.
     */
    private val components: MobilePlayerViewComponents
        get() = view.components

    private val viewAppearanceManager: MobileViewAppearanceManager
        get() = view.plugins.viewAppearanceManager

    private val viewCastStateObserver: IViewCastStateObserver
        get() = view.plugins.viewCastStateObserver

    private val viewStateManager: MobileViewStateManager
        get() = view.plugins.viewStateManager

    private val viewNerdStatsManager: ViewNerdStatsManager
        get() = view.plugins.viewNerdStatsManager

    /**
     * Mirror of the player's playing flag, fed only by onIsPlayingChanged. The keyboard play/pause
     * handler reads it to decide whether a key press pauses or plays.
     */
    private var isPlaying: Boolean = false

    /**
     * Read once when the controller is built and never reassigned. The init block applies this
     * captured state, while later changes reach the buttons through onCastStateChanged.
     */
    private val currentCastState: CastState = viewCastStateObserver.getCurrentState(context)

    /**
     * One callback object shared by every dialog built in createSettingsDialog, so a dialog
     * recreated on rotation reports to the same handlers.
     */
    private val settingsOutput = object : ISettingsDialog.Output {
        override fun onShown() {
            // Opening and closing the dialog are reported as view-state events, so the state
            // manager can treat the dialog as part of the visible UI.
            viewStateManager.mutate(StateChangingEvent.DialogShown)
        }

        override fun onDismissed() {
            viewStateManager.mutate(StateChangingEvent.DialogDismissed)
        }

        // Subtitle and audio selections go out as the same event type. Only the Track passed in
        // tells them apart.
        override fun onSubtitleTrackSelected(track: Track) {
            output.onViewEvent(DorisViewEvent.TrackSelectionTap(track))
        }

        override fun onAudioTrackSelected(track: Track) {
            output.onViewEvent(DorisViewEvent.TrackSelectionTap(track))
        }

        override fun onPlaybackSpeedChanged(playbackSpeed: Float) {
            output.onViewEvent(DorisViewEvent.PlaybackRateSelected(playbackSpeed))
        }

        // Enabling nerd stats starts the stats manager, whose onRequestNerdStats callback emits
        // RequestNerdStats. The results come back through updatePlaybackStats into the same
        // nerdStats component shown here.
        override fun onNerdStatsEnabled(enabled: Boolean) {
            if (enabled) {
                viewNerdStatsManager.start()
                components.nerdStats.show()
            } else {
                viewNerdStatsManager.stop()
                components.nerdStats.hide()
            }
        }

        override fun onBandwidthPolicyChanged(mode: BandwidthPolicy.Mode) {
            // The policy is built from the chosen mode alone. Any other BandwidthPolicy fields
            // keep their defaults.
            val policy = BandwidthPolicy(mode = mode)
            output.onViewEvent(DorisViewEvent.BandwidthPolicySettingSelected(policy))
        }
    }

    /**
     * Held in a var because a rotation replaces it through recreateSettingsDialog. It is built
     * during construction from view.context.
     */
    private var settingsDialog: ISettingsDialog = createSettingsDialog()

    /**
     * A single route dialog is reused by both the top bar and the simple cast button, and
     * dismissDialogs closes it with state loss allowed.
     */
    private val chromecastDialog = MobileChromecastRouteDialog()

    /**
     * Running sum of keyboard seek deltas in the current burst, shown as the seek text.
     * endKeyboardSeek resets it to 0.
     */
    private var keyboardSeekAccumulatedMs: Long = 0L

    /**
     * True from the first seek key of a burst until endKeyboardSeek. It ensures FastSeekingStarted
     * and FastSeekingEnded are each sent once per burst, not once per key.
     */
    private var isKeyboardSeeking: Boolean = false

    // Ends the keyboard seek once no seek key has been pressed for the hide delay.
    private val keyboardSeekEndRunnable = Runnable { endKeyboardSeek() }

    /**
     * Runs after the property initializers above it, so the settings dialog and the captured cast
     * state already exist when the cast buttons are set and the view enters the Prepare state.
     */
    init {
        updateCastButton(currentCastState)
        viewStateManager.mutate(StateChangingEvent.Prepare)
    }

    /**
     * Attaches callbacks to whichever component set view.components currently holds.
     * onDisplayTypeChanged calls it again after building a new set.
     */
    override fun bindComponentsOutput() {
        components.controls.setOutput(object : IPlaybackControlsComponent.Output {
            override fun onPlay() {
                viewStateManager.mutate(StateChangingEvent.TapOnControl)
                output.onViewEvent(DorisViewEvent.PlayButtonTap)
                // Resuming hides the pause ad and advances the pause-ad index held by
                // nonLinearAdsViewModel.
                components.pauseAd.hideAd()
                nonLinearAdsViewModel.incrementPauseAdIndex()
            }

            override fun onPause() {
                viewStateManager.mutate(StateChangingEvent.TapOnControl)
                output.onViewEvent(DorisViewEvent.PauseButtonTap)
                // On this on-screen control the pause ad is shown without checking for a playing
                // ad, unlike the keyboard path in handleKeyboardPlayPauseEvent.
                components.pauseAd.showAd()
            }

            override fun onSeekStarted() {
                viewStateManager.mutate(StateChangingEvent.FastSeekingStarted)
            }

            // accumulatedMs feeds the seek text, and incrementMs moves both progress bars by one
            // step. The sign of the step picks the event: +10000 sends ForwardButtonTap, while
            // -10000 and also 0 send RewindButtonTap.
            override fun onSeekTimeChanged(accumulatedMs: Long, incrementMs: Long) {
                components.controls.showSeekText(accumulatedMs)
                components.timeBar.updateRelativePosition(incrementMs)
                components.simpleProgress.updateRelativePosition(incrementMs)
                if (incrementMs > 0L) {
                    output.onViewEvent(DorisViewEvent.ForwardButtonTap(incrementMs))
                } else {
                    output.onViewEvent(DorisViewEvent.RewindButtonTap(incrementMs))
                }
            }

            override fun onSeekEnded(milliseconds: Long) {
                components.controls.hideSeekText()
                components.timeBar.hidePositionAboveSeekThumb()
                viewStateManager.mutate(StateChangingEvent.FastSeekingEnded)
            }
        })

        // Ad controls only forward play and pause. They do not touch the pause ad or the fast-seek
        // states that the main controls drive.
        components.adControls.setOutput(object : IPlaybackControlsComponent.Output {

            override fun onPlay() {
                viewStateManager.mutate(StateChangingEvent.TapOnControl)
                output.onViewEvent(DorisViewEvent.PlayButtonTap)
            }

            override fun onPause() {
                viewStateManager.mutate(StateChangingEvent.TapOnControl)
                output.onViewEvent(DorisViewEvent.PauseButtonTap)
            }
        })

        components.simpleAdProgress.setOutput(object : IAdProgressComponent.Output {
            override fun onSkipClicked() {
                output.onViewEvent(DorisViewEvent.SkipAdClicked)
            }
        })

        components.skipAd.setOutput(object : ISkipAdComponent.Output {
            override fun onSkipClicked() {
                output.onViewEvent(DorisViewEvent.SkipAdClicked)
            }
        })

        components.error.setOutput(object : IErrorOverlayComponent.Output {
            override fun onRetry() {
                viewStateManager.mutate(StateChangingEvent.Prepare)
                // A missing metadata id becomes an empty string, and the content type is reduced
                // to the literal "LIVE" or "VOD" from the current video type.
                val id = metadataViewModel.id.orEmpty()
                val type = if (mediaViewModel.videoType.isLive()) "LIVE" else "VOD"
                output.onViewEvent(DorisViewEvent.RetryButtonTap(id, type))
            }
        })

        components.simpleCastButton.setOutput(object : ICastButtonComponent.Output {
            override fun onChromecast() {
                components.simpleCastButton.showChromecastDialog(chromecastDialog)
            }
        })

        components.topBar.setOutput(object : ITopBarComponent.Output {
            override fun onSettings() {
                output.onViewEvent(DorisViewEvent.SettingsButtonTap)
                settingsDialog.show()
            }

            // While the external overlay is up, the root view stops intercepting touches so the
            // overlay receives them. onClose in the externalOverlay output turns interception back
            // on.
            override fun onExternalOverlay() {
                output.onViewEvent(DorisViewEvent.ExternalOverlayButtonTap)
                viewStateManager.mutate(MobileStateChangingEvent.ExternalOverlayShown)
                view.rootView.disableInterceptingTouchEvents(disable = true)
            }

            override fun onChromecast() {
                output.onViewEvent(DorisViewEvent.CastButtonTap)
                components.topBar.showChromecastDialog(chromecastDialog)
            }

            override fun onShare() {
                output.onViewEvent(DorisViewEvent.ShareButtonTap)
            }

            override fun onInfoButton() {
                output.onViewEvent(DorisViewEvent.InfoButtonTap)
            }

            override fun onVisibilityChanged(isVisible: Boolean) {
                components.pauseAd.onTopBarVisibilityChanged(isVisible)
            }
        })

        components.externalOverlay.setOutput(object : IExternalOverlayComponent.Output {
            // Only a close by the user moves the view state. Touch interception is restored for
            // every close, whether or not the user caused it.
            override fun onClose(closedByUser: Boolean) {
                if (closedByUser) {
                    viewStateManager.mutate(MobileStateChangingEvent.ExternalOverlayDismissed)
                }
                view.rootView.disableInterceptingTouchEvents(disable = false)
            }
        })

        components.close.setOutput(object : ICloseButtonComponent.Output {
            override fun onClose() {
                output.onViewEvent(DorisViewEvent.BackButtonTap)
            }
        })

        components.simpleExpand.setOutput(object : IExpandButtonComponent.Output {
            override fun onExpand() {
                output.onViewEvent(DorisViewEvent.ExpandButtonTap)
            }
        })

        components.simpleLiveText.setOutput(object : ILiveTextComponent.Output {
            override fun onGoToLive() {
                output.onViewEvent(DorisViewEvent.LiveBadgeButtonTap)
            }
        })

        components.timeBar.setOutput(object : ITimeBarComponent.Output {
            // During a scrub, the live-edge and control UI follow the thumb position rather than
            // playback. Once the Seeking state is entered, updatePosition returns early, so these
            // calls are the only ones moving the UI.
            override fun onScrubStart(
                position: Long,
                duration: Long,
                affectControls: Boolean
            ) {
                updateLiveEdgeUi(position = position, duration = duration)
                updateControlsUi(position = position, duration = duration)
                components.skipMarker.updatePosition(currentPosition = position, duration = duration)
                // When affectControls is false the view state stays unchanged. updatePosition then
                // keeps applying playback ticks during the scrub.
                if (affectControls) {
                    viewStateManager.mutate(StateChangingEvent.SeekingStarted)
                }
                // A preview frame is requested on start and on every move. The bitmap comes back
                // through showPreviewImage.
                output.onViewEvent(DorisViewEvent.RequestPreviewImage(position))
            }

            override fun onScrubMove(position: Long, duration: Long) {
                updateLiveEdgeUi(position = position, duration = duration)
                updateControlsUi(position = position, duration = duration)
                components.skipMarker.updatePosition(currentPosition = position, duration = duration)
                output.onViewEvent(DorisViewEvent.RequestPreviewImage(position))
            }

            override fun onScrubStop(
                position: Long,
                duration: Long,
                affectControls: Boolean
            ) {
                updateLiveEdgeUi(position = position, duration = duration)
                updateControlsUi(position = position, duration = duration)
                components.controls.hideSeekText()
                components.skipMarker.updatePosition(currentPosition = position, duration = duration)
                if (affectControls) {
                    viewStateManager.mutate(StateChangingEvent.SeekingEnded)
                }
                // Only the end of a scrub commits the seek. Start and move events request previews
                // but never a position change.
                output.onViewEvent(DorisViewEvent.SeekBarValueChanged(position = position))
            }

            override fun onGoToLive() {
                viewStateManager.mutate(StateChangingEvent.TapOnControl)
                output.onViewEvent(DorisViewEvent.LiveBadgeButtonTap)
            }

            override fun onSwitchTimeLabelFormat() {
                viewStateManager.mutate(StateChangingEvent.TapOnControl)
            }

            override fun onSnappedToAnnotation(annotation: Annotation?) {
                components.timeBar.showAnnotation(annotation = annotation)
            }
        })

        components.restartControls.setOutput(object : IRestartControlsComponent.Output {
            override fun onRestart() {
                viewStateManager.mutate(StateChangingEvent.TapOnControl)
                output.onViewEvent(DorisViewEvent.RestartButtonTap)
            }

            override fun onPreviousPlaylistItemSelected(item: QueueItem) {
                components.playlist.collapse()
                output.onViewEvent(DorisViewEvent.QueueItemSelectedPrevious(queueItem = item))
            }

            // autoPlay separates an automatic advance from a user's choice of the next item,
            // sending QueueItemSelectedAutoNext or QueueItemSelectedNext.
            override fun onNextPlaylistItemSelected(item: QueueItem, autoPlay: Boolean) {
                components.playlist.collapse()
                if (autoPlay) {
                    output.onViewEvent(DorisViewEvent.QueueItemSelectedAutoNext(queueItem = item))
                } else {
                    output.onViewEvent(DorisViewEvent.QueueItemSelectedNext(queueItem = item))
                }
            }
        })

        components.screenControls.setOutput(object : IScreenControlsComponent.Output {
            override fun onFullScreen() {
                // The button works as a toggle: a max display type asks to leave full screen, and
                // any other type asks to enter it.
                if (currentDisplayType.isMax()) {
                    output.onViewEvent(DorisViewEvent.FullScreenOffButtonTap)
                } else {
                    output.onViewEvent(DorisViewEvent.FullScreenOnButtonTap)
                }
            }
        })

        components.nerdStats.setOutput(object : INerdStatsComponent.Output {
            override fun onClose() {
                viewStateManager.mutate(StateChangingEvent.HideUi)
            }
        })

        components.playlist.setOutput(object : IPlaylistComponent.Output {
            override fun onInteraction() {
                viewStateManager.mutate(MobileStateChangingEvent.PlaylistDragged)
            }

            override fun onCollapsed() {
                viewStateManager.mutate(MobileStateChangingEvent.PlaylistCollapsed)
            }

            // The appearance manager follows every slide step. Events fire only at exactly 0f
            // (hidden) and 1f (shown), so a fraction such as 0.5f sends nothing.
            override fun onSlide(slideOffset: Float, direction: Int) {
                viewAppearanceManager.onPlaylistSlide(slideOffset, direction)
                when (slideOffset) {
                    0f -> output.onViewEvent(DorisViewEvent.PlaylistHide)
                    1f -> output.onViewEvent(DorisViewEvent.PlaylistShown)
                }
            }

            override fun onPlaylistItemSelected(item: QueueItem) {
                components.playlist.collapse()
                // Picking the item whose id matches the current metadata id only collapses the
                // list and does not restart that content.
                if (item.id != metadataViewModel.id) {
                    output.onViewEvent(DorisViewEvent.QueueItemSelected(queueItem = item))
                }
            }
        })

        components.skipMarker.setOutput(object : ISkipMarkerComponent.Output {
            override fun onSkipMarkerActive(active: Boolean) {
                super.onSkipMarkerActive(active)
            }

            override fun onSkipMarkerTap(skipMarker: SkipMarker) {
                output.onViewEvent(DorisViewEvent.SkipMarkerButtonTap(skipMarker = skipMarker))
                // A skip-marker tap sends the tap event and then a seek to the marker's end time,
                // in that order.
                output.onViewEvent(DorisViewEvent.SeekBarValueChanged(skipMarker.endTimeMs))
            }

            override fun onWatchFromStartMarkerTap() {
                // The watch-from-start marker seeks to position 0.
                output.onViewEvent(event = DorisViewEvent.SeekBarValueChanged(position = 0))
            }
        })

        components.countdown.setOutput(object : ICountdownComponent.Output {
            override fun onCountdownEnd() {
                // When the countdown finishes, the countdown state is set inactive with a value of
                // 0.
                viewModel.countdownStateViewModel.update(false, 0L)
            }
        })
    }

    /**
     * Wires gesture, accessibility, keyboard, configuration, timer and stats plugins. It then
     * registers this controller for Cast state changes.
     */
    override fun bindViewPluginsOutput() {
        view.plugins.viewAccessibilityManager.setOutput(object : ViewAccessibilityManager.Output {
            override fun onRootViewClicked() {
                viewStateManager.mutate(StateChangingEvent.UserInteractionBegan)
                // In the minibar display type, an accessibility click on the root also asks to
                // expand the player.
                if (currentDisplayType.isMinibar()) {
                    output.onViewEvent(DorisViewEvent.ExpandButtonTap)
                }
            }
        })

        view.plugins.viewGestureManager.setOutput(object : ViewGestureManager.Output {
            override fun onTap(motionEvent: MotionEvent) {
                output.onViewEvent(DorisViewEvent.VideoViewTap(motionEvent))
                // In the minibar display type, a tap expands the player instead of revealing the
                // controls.
                if (currentDisplayType.isMinibar()) {
                    output.onViewEvent(DorisViewEvent.ExpandButtonTap)
                } else {
                    viewStateManager.mutate(StateChangingEvent.UserInteractionBegan)
                }
            }

            override fun onPinchIn() {
                view.zoomOut()
            }

            override fun onPinchOut() {
                view.zoomIn()
            }

            override fun onSeekStarted() {
                // Gesture seeks are ignored when currentVideoType equals VideoType.LIVE. Start,
                // change and end are all guarded the same way, so a fast-seek start is never left
                // without its end.
                if (currentVideoType != VideoType.LIVE) {
                    viewStateManager.mutate(StateChangingEvent.TapOnControl)
                    viewStateManager.mutate(StateChangingEvent.FastSeekingStarted)
                }
            }

            // Gesture seeks send SeekTap steps and move only the time bar. Unlike the on-screen
            // controls, they do not move simpleProgress.
            override fun onSeekTimeChanged(accumulatedMs: Long, incrementMs: Long) {
                if (currentVideoType != VideoType.LIVE) {
                    components.controls.showSeekText(accumulatedMs)
                    components.timeBar.updateRelativePosition(incrementMs)
                    output.onViewEvent(DorisViewEvent.SeekTap(incrementMs))
                }
            }

            override fun onSeekEnded(milliseconds: Long) {
                if (currentVideoType != VideoType.LIVE) {
                    components.controls.hideSeekText()
                    components.timeBar.hidePositionAboveSeekThumb()
                    viewStateManager.mutate(StateChangingEvent.FastSeekingEnded)
                }
            }
        })

        view.plugins.viewKeyEventDispatcher.setOutput(object : MobileKeyEventDispatcher.Output {

            override fun onPlayPausePressed() {
                handleKeyboardPlayPauseEvent()
            }

            override fun onSeekForward() {
                handleKeyboardSeek(deltaMs = KEYBOARD_SMALL_SEEK_MS)
            }

            override fun onSeekBackward() {
                handleKeyboardSeek(deltaMs = -KEYBOARD_SMALL_SEEK_MS)
            }

            override fun onInteraction() {
                viewStateManager.mutate(StateChangingEvent.TapOnControl)
            }
        })

        // The only effect of a configuration change here is storing the landscape flag on the
        // screen state view model.
        view.plugins.viewConfigChangePlugin.setOutput { isLandscape ->
            viewModel.screenStateViewModel.isLandscape = isLandscape
        }

        view.plugins.viewTimerManager.setOutput(object : ViewTimerManager.Output {
            override fun onUserInteractionTimeout() {
                viewStateManager.mutate(StateChangingEvent.UserInteractionEnd)
            }
        })

        view.plugins.viewNerdStatsManager.setOutput(object : ViewNerdStatsManager.Output {
            override fun onRequestNerdStats() {
                output.onViewEvent(DorisViewEvent.RequestNerdStats)
            }
        })

        // Paired with removeCastStateListener in onDestroy.
        viewCastStateObserver.addCastStateListener(this)
    }

    /**
     * Which action to take depends on the cached isPlaying flag, not on the control's icon. The
     * pause ad is shown or hidden only when no ad is playing, so an ad pause never covers the ad.
     */
    private fun handleKeyboardPlayPauseEvent() {
        viewStateManager.mutate(StateChangingEvent.TapOnControl)
        val isAdPlaying = viewModel.adsStateViewModel.isAdPlaying
        if (isPlaying) {
            output.onViewEvent(DorisViewEvent.PauseButtonTap)
            if (!isAdPlaying) {
                components.pauseAd.showAd()
            }
        } else {
            output.onViewEvent(DorisViewEvent.PlayButtonTap)
            if (!isAdPlaying) {
                components.pauseAd.hideAd()
                nonLinearAdsViewModel.incrementPauseAdIndex()
            }
        }
    }

    /**
     * Example: forward, forward, backward, each within 700 ms of the previous key. The first press
     * starts the burst with TapOnControl and FastSeekingStarted. The seek text then reads 10000,
     * 20000, 10000, and each press sends SeekTap of +10000, +10000, -10000. 700 ms after the last
     * press, the burst ends.
     */
    private fun handleKeyboardSeek(deltaMs: Long) {
        if (currentVideoType == VideoType.LIVE) return
        if (!isKeyboardSeeking) {
            isKeyboardSeeking = true
            viewStateManager.mutate(StateChangingEvent.TapOnControl)
            viewStateManager.mutate(StateChangingEvent.FastSeekingStarted)
        }
        keyboardSeekAccumulatedMs += deltaMs
        components.controls.showSeekText(keyboardSeekAccumulatedMs)
        components.timeBar.updateRelativePosition(deltaMs)
        output.onViewEvent(DorisViewEvent.SeekTap(deltaMs))
        // Removing the pending runnable before posting restarts the delay. Without the removal, a
        // runnable posted by an earlier press would end the burst too soon.
        view.removeCallbacks(keyboardSeekEndRunnable)
        view.postDelayed(keyboardSeekEndRunnable, KEYBOARD_SEEK_HIDE_DELAY_MS)
    }

    private fun endKeyboardSeek() {
        // The guard makes a runnable that fires after the burst has already ended do nothing.
        if (!isKeyboardSeeking) return
        isKeyboardSeeking = false
        keyboardSeekAccumulatedMs = 0L
        components.controls.hideSeekText()
        components.timeBar.hidePositionAboveSeekThumb()
        viewStateManager.mutate(StateChangingEvent.FastSeekingEnded)
    }

    /**
     * An identical display type is ignored. A rotation keeps the components and only rebuilds the
     * settings dialog. Any other change rebuilds the whole component set.
     */
    override fun onDisplayTypeChanged(
        previousDisplayType: DisplayType,
        newDisplayType: DisplayType
    ) {
        LogInstrumentation.d(TAG, "Display type changed to: $previousDisplayType $newDisplayType")
        if (DisplayTypeUtils.isSame(first = previousDisplayType, second = newDisplayType)) {
            LogInstrumentation.d(TAG, "Ignoring same display type: $newDisplayType")
            return
        }
        if (DisplayTypeUtils.isRotation(first = previousDisplayType, second = newDisplayType)) {
            settingsDialog = recreateSettingsDialog()
            components.onDisplayTypeChanged(newDisplayType)
            viewStateManager.mutate(MobileStateChangingEvent.Rotation)
        } else {
            // Order matters here. The old components are removed, a set is built for the new type
            // and told that type, outputs are rebound, and then the appearance manager gets the
            // new set. Skipping the rebind would leave the new components without callbacks.
            view.removeComponents()
            view.components = view.createComponents(newDisplayType)
            view.components.onDisplayTypeChanged(newDisplayType)
            bindComponentsOutput()
            viewAppearanceManager.components = view.components
            viewAppearanceManager.onDisplayTypeChanged()
            output.onViewEvent(DorisViewEvent.DisplayTypeChanged(newDisplayType))
            // The new top bar and cast button need their visibility applied again. This reads the
            // current cast state.
            updateCastButton(viewCastStateObserver.getCurrentState(view.context))
        }
    }

    /**
     * Copies the autoplay-next toggle into the queue service on every toggle change, before the
     * components refresh.
     */
    override fun onTogglesViewModelChanged(forceNotifyStateChange: Boolean) {
        serviceContainer.queueService.isAutoPlayEnabled = togglesViewModel.isAutoPlayNextEnabled
        if (forceNotifyStateChange) {
            viewStateManager.forceNotifyStateChange()
        }
        components.onTogglesViewModelChanged()
    }

    override fun onPlaylistViewModelChanged() {
        components.onPlaylistViewModelChanged()
    }

    /**
     * Forcing a state notification lets visibility be re-evaluated for the new video type before
     * the components update.
     */
    override fun onVideoTypeChanged(videoType: VideoType) {
        viewStateManager.forceNotifyStateChange()
        components.onVideoTypeChanged(videoType)
    }

    override fun onMetadataViewModelChanged() {
        // Builds a content metadata object from the metadata view model and emits it, so listeners
        // receive the values the view has.
        val metadata = ContentMetadataUtil.createContentMetadata(metadataViewModel)
        output.onViewEvent(DorisViewEvent.MetadataChanged(metadata))
    }

    override fun onCountdownViewModelChanged() {
        if (viewModel.countdownStateViewModel.isActive) {
            viewStateManager.mutate(MobileStateChangingEvent.CountdownShown)
        } else {
            viewStateManager.mutate(MobileStateChangingEvent.CountdownDismissed)
        }
    }

    override fun showPlaying() {
        components.controls.showPlaying()
        // The audio wave resumes here and on hideLoading. It pauses on showPaused, showLoading and
        // showPreparing, and stops on restart, stop and error.
        components.audioWaveIcon.resumeWave()
    }

    override fun showPaused() {
        components.controls.showPaused()
        components.audioWaveIcon.pauseWave()
    }

    /**
     * Loading is shown in three places at once: the playback controls, the live text and the
     * spinner.
     */
    override fun showLoading() {
        components.controls.setLoading(true)
        components.simpleLiveText.setIsLoading(isLoading = true)
        components.loading.show()
        components.audioWaveIcon.pauseWave()
    }

    override fun hideLoading() {
        components.controls.setLoading(false)
        components.simpleLiveText.setIsLoading(isLoading = false)
        components.loading.hide()
        components.audioWaveIcon.resumeWave()
    }

    /**
     * The shutter stays closed over the video from preparing until showPrepared opens it.
     */
    override fun showPreparing() {
        closeShutter()
        viewStateManager.mutate(StateChangingEvent.Prepare)
        components.audioWaveIcon.pauseWave()
    }

    override fun showPrepared() {
        openShutter()
        viewStateManager.mutate(StateChangingEvent.HideUi)
        components.audioWaveIcon.startWave()
    }

    /**
     * Before entering the Restart state, open dialogs are closed and the playlist is collapsed.
     */
    override fun showRestart() {
        dismissDialogs()
        components.playlist.collapse()
        viewStateManager.mutate(StateChangingEvent.Restart)
        components.audioWaveIcon.stopWave()
    }

    /**
     * Components are reset before the base class handles the stop, and the settings dialog is
     * reset last.
     */
    override fun showStopped() {
        resetComponents()
        super.showStopped()
        components.audioWaveIcon.stopWave()
        settingsDialog.reset()
    }

    /**
     * Clears the timeline for the stopped state. The window start and skip-marker position become
     * C.TIME_UNSET, every duration becomes 0, and rewind and forward are enabled again.
     */
    private fun resetComponents() {
        components.timeBar.updatePosition(
            windowStartTimeMs = C.TIME_UNSET,
            currentPosition = 0L,
            bufferedPosition = 0L,
            duration = 0L
        )
        components.simpleProgress.updatePosition(currentPosition = 0L, duration = 0L)
        components.skipMarker.updatePosition(currentPosition = C.TIME_UNSET, duration = 0L)
        updateLiveEdgeUi(isOnLiveEdge = false, isOnDvrStart = false)
        components.controls.setIsOnLiveEdge(false)
        components.controls.setRewindEnabled(true)
        components.controls.setForwardEnabled(true)
    }

    /**
     * Entering picture-in-picture hides the UI, switches to the NAKED display type and stores the
     * type that was in use. Leaving restores that stored type.
     */
    override fun updatePictureInPictureMode(inPictureInPictureMode: Boolean) {
        screenStateViewModel.setInPictureInPictureMode(inPictureInPictureMode)
        if (inPictureInPictureMode) {
            dismissDialogs()
            viewStateManager.mutate(StateChangingEvent.HideUi)
            // Captured before the switch to NAKED, so the stored pending type is the one in use
            // before picture-in-picture.
            val currentDisplayType = currentDisplayType
            screenStateViewModel.setDisplayType(DisplayType.NAKED, true)
            screenStateViewModel.pendingDisplayType = currentDisplayType
            output.onViewEvent(event = DorisViewEvent.EnterPip)
        } else {
            val pendingDisplayType = screenStateViewModel.pendingDisplayType
            // Falls back to REGULAR when no pending type was stored.
            val displayType = pendingDisplayType ?: DisplayType.REGULAR
            screenStateViewModel.setDisplayType(displayType, true)
            output.onViewEvent(event = DorisViewEvent.ExitPip)
        }
    }

    override fun updatePosition(
        windowStartTimeMs: Long,
        currentPosition: Long,
        bufferedPosition: Long,
        duration: Long
    ) {
        // While seeking or fast seeking, the UI shows the user's target rather than playback.
        // Scrub and seek handlers drive the components until the state changes back.
        if (viewStateManager.state.isOneOf(ViewState.Seeking, ViewState.FastSeeking)) {
            return
        }
        components.timeBar.updatePosition(
            windowStartTimeMs = windowStartTimeMs,
            currentPosition = currentPosition,
            bufferedPosition = bufferedPosition,
            duration = duration
        )
        components.simpleProgress.updatePosition(
            currentPosition = currentPosition,
            duration = duration
        )
        components.skipMarker.updatePosition(
            currentPosition = currentPosition,
            duration = duration
        )
        updateLiveEdgeUi(
            position = currentPosition,
            duration = duration
        )
        updateControlsUi(position = currentPosition, duration = duration)
    }

    /**
     * For live content, forward seeking is disabled at the live edge because there is nothing
     * ahead to seek to. For other content it is always enabled.
     */
    private fun updateControlsUi(position: Long, duration: Long) {
        if (currentVideoType.isLive()) {
            val onLiveEdge = liveEdgeHolder.isOnLiveEdge(currentPosition = position, duration = duration)
            components.controls.setIsOnLiveEdge(onLiveEdge)
            components.controls.setForwardEnabled(!onLiveEdge)
        } else {
            components.controls.setForwardEnabled(true)
        }
    }

    /**
     * Derives both flags from the liveEdgeHolder for live content. For anything else both are
     * false.
     */
    private fun updateLiveEdgeUi(position: Long, duration: Long) {
        if (currentVideoType.isLive()) {
            updateLiveEdgeUi(
                isOnLiveEdge = liveEdgeHolder.isOnLiveEdge(currentPosition = position, duration = duration),
                isOnDvrStart = liveEdgeHolder.isOnDvrStart(position)
            )
        } else {
            updateLiveEdgeUi(isOnLiveEdge = false, isOnDvrStart = false)
        }
    }

    /**
     * Sends the live-edge state to the bars, the live text, the now-playing view and the settings
     * dialog. It also turns off the forward seek gesture while at the live edge.
     */
    private fun updateLiveEdgeUi(isOnLiveEdge: Boolean, isOnDvrStart: Boolean) {
        components.timeBar.setIsOnLiveEdge(isOnLiveEdge)
        components.simpleProgress.setIsOnLiveEdge(isOnLiveEdge)
        components.simpleLiveText.setIsOnLiveEdge(isOnLiveEdge)
        components.nowPlaying.setIsOnLiveEdge(isOnLiveEdge)
        view.plugins.viewGestureManager.enableForwardSeekGestureDetection(!isOnLiveEdge)
        settingsDialog.setIsOnLiveEdge(isOnLiveEdge)
        settingsDialog.setIsOnDvrStart(isOnDvrStart)
    }

    override fun updateAspectRatio(aspectRatio: Float) {
        view.setAspectRatio(aspectRatio)
    }

    override fun updateTracks(tracks: List<Track>) {
        mediaViewModel.setTracks(tracks)
    }

    override fun showCues(cues: List<Cue>?) {
        view.showCues(cues)
    }

    override fun showError(title: String?, message: String?) {
        dismissDialogs()
        viewStateManager.mutate(StateChangingEvent.Error)
        mediaViewModel.errorTitle = title
        mediaViewModel.errorMessage = message
        components.error.showError(title, message)
        components.audioWaveIcon.stopWave()
    }

    override fun showPreviewImage(image: Bitmap?, positionMs: Long) {
        components.timeBar.showPreview(bitmap = image, position = positionMs)
    }

    override fun updatePlaybackStats(stats: PlaybackStats?) {
        components.nerdStats.updateStats(stats)
    }

    /**
     * Stores the queue, which may be null, and notifies listeners of the playlist view model.
     */
    override fun updatePlaylist(queue: Queue<*>?) {
        viewModel.playlistViewModel.queue = queue
        viewModel.playlistViewModel.notifyChanged()
    }

    /**
     * INVISIBLE hides the shutter but keeps its layout space, unlike GONE.
     */
    override fun openShutter() {
        view.shutterView.visibility = View.INVISIBLE
    }

    override fun closeShutter() {
        view.shutterView.visibility = View.VISIBLE
    }

    override fun onTimelineReady(defaultPosition: Long, duration: Long) {
        liveEdgeHolder.onTimelineReady(defaultPosition, duration)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        this.isPlaying = isPlaying
    }

    override fun onAdBreakStarted() {
        viewStateManager.mutate(StateChangingEvent.AdStarted)
    }

    /**
     * Ad progress is cleared when an ad ends and again when the whole break ends.
     */
    override fun onAdBreakEnded() {
        viewStateManager.mutate(StateChangingEvent.AdEnded)
        components.simpleAdProgress.clear()
    }

    override fun onAdStarted(overlayInfo: DorisAdOverlayInfo?) {
        components.adControls.showPlaying()
    }

    override fun onAdEnded() {
        components.simpleAdProgress.clear()
    }

    override fun onAdResume() {
        components.adControls.showPlaying()
    }

    override fun onAdPause() {
        components.adControls.showPaused()
    }

    /**
     * AdChoices clicks trigger no action in this controller.
     */
    override fun onAdChoicesClicked(info: DorisAdChoicesInfo?) {
    }

    override fun onAdProgress(progress: DorisAdProgress) {
        components.simpleAdProgress.updateAdProgress(progress)
        components.skipAd.updateAdProgress(progress)
    }

    /**
     * The same ad group times and played flags go to both the time bar and simpleProgress. The
     * played flags may be null.
     */
    override fun onAdMarkersChanged(adGroupTimesMs: LongArray, playedAdGroups: BooleanArray?) {
        components.timeBar.updateAdMarkers(adGroupTimesMs = adGroupTimesMs, playedAdGroups = playedAdGroups)
        components.simpleProgress.setAdMarkers(
            adGroupTimesMs = adGroupTimesMs,
            playedAdGroups = playedAdGroups
        )
    }

    /**
     * The Cast framework reports an integer state. It is converted with CastState.from before the
     * button visibility is updated.
     */
    override fun onCastStateChanged(state: Int) {
        updateCastButton(state = CastState.from(state))
    }

    /**
     * Runs on the view's message queue. CONNECTING, CONNECTED and PLAYING cover the video with the
     * shutter. NOT_CONNECTED returns to Prepare without reopening the shutter. Every other state
     * only updates the cast state view model.
     */
    override fun showCastUi(state: CastState) {
        view.post {
            viewModel.castStateViewModel.setCastState(state)
            when (state) {
                CastState.CONNECTING -> {
                    view.shutterView.visibility = View.VISIBLE
                    components.castState.updateState(state)
                    viewStateManager.mutate(MobileStateChangingEvent.CastConnecting)
                }

                CastState.CONNECTED -> {
                    view.shutterView.visibility = View.VISIBLE
                    components.castState.updateState(state)
                    viewStateManager.mutate(MobileStateChangingEvent.CastConnected)
                }

                CastState.PLAYING -> {
                    view.shutterView.visibility = View.VISIBLE
                    components.castState.updateState(state)
                    viewStateManager.mutate(MobileStateChangingEvent.CastPlaying)
                }

                CastState.NOT_CONNECTED -> {
                    components.castState.updateState(state)
                    viewStateManager.mutate(StateChangingEvent.Prepare)
                }

                else -> {
                }
            }
        }
    }

    override fun onStart() {
        output.onViewEvent(DorisViewEvent.HostStarted)
    }

    override fun onStop() {
        output.onViewEvent(DorisViewEvent.HostStopped)
    }

    /**
     * Unregisters the Cast listener added in bindViewPluginsOutput before reporting that the host
     * was destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewCastStateObserver.removeCastStateListener(this)
        output.onViewEvent(DorisViewEvent.HostDestroyed)
    }

    /**
     * The old dialog's output is detached before it is dismissed, so its dismissal does not reach
     * settingsOutput and send DialogDismissed.
     */
    private fun recreateSettingsDialog(): ISettingsDialog {
        settingsDialog.setOutput(output = null)
        settingsDialog.dismiss()
        return createSettingsDialog()
    }

    /**
     * Every settings dialog is built from the view's context and wired to the shared
     * settingsOutput.
     */
    private fun createSettingsDialog(): ISettingsDialog {
        val context = view.context
        val dialog = MobileSettingsDialog.create(context = context, viewModel = viewModel)
        dialog.setOutput(output = settingsOutput)
        return dialog
    }

    /**
     * dismissAllowingStateLoss lets the Cast route dialog close even after the host has saved its
     * state, for example on entering picture-in-picture.
     */
    private fun dismissDialogs() {
        chromecastDialog.dismissAllowingStateLoss()
        settingsDialog.dismiss()
    }

    /**
     * Both cast buttons are visible for every state except NO_DEVICES_AVAILABLE.
     */
    private fun updateCastButton(state: CastState) {
        val visible = state != CastState.NO_DEVICES_AVAILABLE
        components.topBar.showChromecastButton(isVisible = visible)
        components.simpleCastButton.showChromecastButton(isVisible = visible)
    }
}

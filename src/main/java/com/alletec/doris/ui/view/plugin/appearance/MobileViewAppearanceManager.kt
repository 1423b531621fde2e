/*
 * Decides which mobile player components appear or disappear for each view state and display mode,
 * and sets component opacity while the playlist slides. determineComponentsVisibility turns a
 * ViewState into a ComponentsVisibilityChange holding a list of inputs to show and a list to hide.
 * It reads the display type, video type, cast state and previous state at the moment it is called.
 * getForeverShownUi and getForeverHiddenUi build fresh lists on each call from the audio-only, ad,
 * live, cast and display-type flags. onPlaylistSlide acts only in the Playlist state and writes
 * alpha values straight onto the components.
 */
package com.alletec.doris.ui.view.plugin.appearance

import com.alletec.doris.chromecast.isActive
import com.alletec.doris.chromecast.isConnectedOrConnecting
import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.IBaseComponentInput
import com.alletec.doris.ui.view.components.mobile.MobilePlayerViewComponents
import com.alletec.doris.ui.view.plugin.viewstate.MobileViewState
import com.alletec.doris.ui.view.plugin.viewstate.ViewState
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.entity.VideoType
import kotlin.math.min
import kotlin.time.Duration.Companion.seconds

/**
 * Mobile specialisation of BaseViewAppearanceManager; every list it builds holds members of the
 * MobilePlayerViewComponents it was given, either bare or wrapped by fade() or delay().
 */
class MobileViewAppearanceManager(components: MobilePlayerViewComponents, viewModel: DorisViewModel) :
    BaseViewAppearanceManager<MobilePlayerViewComponents>(components, viewModel) {

    /**
     * Getter with no backing field, so each read goes back to the cast state view model and sees
     * the current state rather than a value captured at construction.
     */
    private val currentCastState get() = viewModel.castStateViewModel.castState
    /**
     * Re-read on every access, like the cast state above, so a switch into or out of the minibar
     * affects the next list that is built.
     */
    private val currentDisplayType get() = viewModel.screenStateViewModel.displayType


    /**
     * Runs inside components.run, so bare names such as error or overlay are members of
     * components. The `return` statements in later branches leave the whole function through the
     * inline lambda. States not matched below fall through to an empty change.
     */
    override fun determineComponentsVisibility(state: ViewState): ComponentsVisibilityChange = components.run {
        when (state) {
            // On error only the error, overlay, close and expand inputs are shown, faded; every
            // other listed component is hidden without a fade.
            ViewState.Error -> ComponentsVisibilityChange(
                toShow = arrayListOf<IBaseComponentInput>(
                    error.fade(),
                    overlay.fade(),
                    close.fade(),
                    simpleExpand.fade()
                ),
                toHide = arrayListOf<IBaseComponentInput>(
                    adControls,
                    audioLabel,
                    channelLogo,
                    controls,
                    loading,
                    nowPlaying,
                    skipMarker,
                    thumbnail,
                    timeBar,
                    topBar,
                    watermarkImage,
                    watermarkLabel,
                    audioWaveIcon,
                    castState,
                    countdown,
                    dim,
                    externalOverlay,
                    miniBarTitle,
                    pauseAd,
                    playlist,
                    restartControls,
                    screenControls,
                    simpleAdProgress,
                    simpleDurationText,
                    simpleLiveText,
                    simpleProgress,
                    skipAd
                )
            )

            // Splits hiding into a list passed as toShow and a list passed as toHide. adControls,
            // controls and timeBar go into exactly one of the two, chosen by whether the display
            // is the minibar.
            ViewState.UiHidden -> {
                //region Disappear once already hidden section
                //region Miniplayer-related section
                val miniPlayerPersistentDisappearance = mutableListOf<BaseComponent<*>>(
                    components.adControls,
                    components.controls,
                    components.timeBar
                )
                // Mixes bare components with fade() inputs, so within one list some entries are
                // faded and others are not.
                val toHidePersistent = arrayListOf<IBaseComponentInput>(
                    components.audioLabel.fade(),
                    components.skipMarker,
                    components.watermarkImage,
                    components.watermarkLabel,
                    components.audioWaveIcon,
                    components.miniBarTitle.fade(),
                    components.pauseAd,
                    components.simpleAdProgress,
                    components.simpleProgress,
                    components.simpleLiveText.fade(),
                    components.skipAd
                ).apply {
                    // In the minibar, adControls, controls and timeBar join this list as bare
                    // components.
                    if (currentDisplayType.isMinibar()) {
                        addAll(miniPlayerPersistentDisappearance)
                    }
                    // isCastActivated uses castState.isActive, a different predicate from the
                    // isConnectedOrConnecting check in getForeverHiddenUi.
                    if (isCastActivated()) {
                        add(components.castState)
                    }
                }
                //endregion
                val toHideOnce = arrayListOf<IBaseComponentInput>(
                    channelLogo.fade(),
                    loading.fade(),
                    nowPlaying.fade(),
                    overlay.fade(),
                    thumbnail.fade(),
                    topBar.fade(),
                    close.fade(),
                    countdown,
                    dim,
                    externalOverlay,
                    playlist.fade(),
                    restartControls.fade(),
                    screenControls.fade(),
                    simpleDurationText.fade(),
                    simpleExpand.fade()
                ).apply {
                    //region Miniplayer-related disappearance
                    if (!currentDisplayType.isMinibar()) {
                        // This is the complementary case to the minibar branch above: outside the
                        // minibar the same three components are added here, each wrapped with
                        // fade().
                        addAll(miniPlayerPersistentDisappearance.map { it.fade() })
                    }
                    //endregion
                }

                return ComponentsVisibilityChange(
                    toShow = toHidePersistent,
                    toHide = toHideOnce
                )
            }

            // While preparing, the loading indicator, overlay, close button, minibar title and a
            // faded cast state go in toShow; everything else listed, including the error view,
            // goes in toHide.
            ViewState.Preparing -> {
                val toDisappearPersistently = arrayListOf<IBaseComponentInput>(
                    loading,
                    overlay,
                    castState.fade(),
                    close,
                    miniBarTitle
                )
                return ComponentsVisibilityChange(
                    toShow = toDisappearPersistently,
                    toHide = arrayListOf<IBaseComponentInput>(
                        adControls,
                        audioLabel,
                        channelLogo,
                        controls,
                        error,
                        nowPlaying,
                        skipMarker,
                        topBar,
                        timeBar,
                        watermarkImage,
                        watermarkLabel,
                        audioWaveIcon,
                        countdown,
                        dim,
                        externalOverlay,
                        pauseAd,
                        playlist,
                        restartControls,
                        screenControls,
                        simpleAdProgress,
                        simpleDurationText,
                        simpleExpand,
                        simpleLiveText,
                        simpleProgress,
                        skipAd
                    )
                )
            }

            // Seeking hides only skipMarker and nowPlaying, both faded, and shows nothing. All
            // other components keep their current visibility.
            ViewState.Seeking -> ComponentsVisibilityChange(
                toShow = arrayListOf<IBaseComponentInput>(),
                toHide = arrayListOf<IBaseComponentInput>(
                    skipMarker.fade(),
                    nowPlaying.fade()
                )
            )

            // Fast seeking hides only the cast state. The Controls branch uses previousState to
            // delay its return.
            ViewState.FastSeeking -> ComponentsVisibilityChange(
                toShow = arrayListOf<IBaseComponentInput>(),
                toHide = arrayListOf<IBaseComponentInput>(
                    castState
                )
            )

            //region Ui-related section
            ViewState.Controls -> {
                // Delays the cast state only when arriving from FastSeeking. For example,
                // 1.seconds.inWholeMilliseconds is 1000, so the delay is 1000 * 2 = 2000 ms, while
                // any other previous state gives 0.
                val persistentControlsAppearances = mutableListOf<IBaseComponentInput>(
                    adControls.fade(),
                    channelLogo.fade(),
                    controls.fade(),
                    nowPlaying.fade(),
                    overlay.fade(),
                    skipMarker,
                    timeBar.fade(),
                    topBar.fade(),
                    watermarkImage,
                    watermarkLabel,
                    audioWaveIcon,
                    castState.delay(
                        if (previousState == ViewState.FastSeeking) {
                            // Gives 2000 ms, the extra wait before the cast state comes back after
                            // fast seeking.
                            1.seconds.inWholeMilliseconds * 2
                        } else {
                            // No delay when the previous state was anything other than
                            // FastSeeking.
                            0
                        }
                    ),
                    close.fade(),
                    miniBarTitle,
                    pauseAd,
                    playlist.fade(),
                    screenControls.fade(),
                    simpleAdProgress,
                    simpleDurationText.fade(),
                    simpleExpand.fade(),
                    simpleProgress,
                    skipAd
                ).apply {
                    // The live text is shown in the minibar or for live video.
                    if (currentDisplayType.isMinibar() || currentVideoType == VideoType.LIVE) {
                        add(simpleLiveText)
                    }
                }

                // Built like the Controls show list above; the condition for hiding simpleLiveText
                // is the exact negation of the one for showing it.
                return ComponentsVisibilityChange(
                    toShow = persistentControlsAppearances,
                    toHide = mutableListOf<IBaseComponentInput>(
                        audioLabel,
                        thumbnail,
                        countdown,
                        dim,
                        externalOverlay,
                        restartControls
                    ).apply {
                        // By De Morgan this is the exact negation of the show condition above, so
                        // simpleLiveText lands in exactly one of toShow or toHide. For example,
                        // non-live video outside the minibar hides it with a fade.
                        if (!currentDisplayType.isMinibar() && currentVideoType != VideoType.LIVE) {
                            add(simpleLiveText.fade())
                        }
                    }
                )
            }
            //endregion

            ViewState.Restart -> ComponentsVisibilityChange(
                toShow = arrayListOf<IBaseComponentInput>(
                    channelLogo.fade(),
                    overlay.fade(),
                    thumbnail.fade(),
                    timeBar.fade(),
                    topBar.fade(),
                    castState.fade(),
                    close.fade(),
                    playlist.fade(),
                    restartControls.fade(),
                    screenControls.fade(),
                    simpleDurationText.fade(),
                    simpleExpand.fade(),
                    simpleProgress
                ),
                toHide = arrayListOf<IBaseComponentInput>(
                    adControls,
                    audioLabel,
                    controls,
                    nowPlaying,
                    skipMarker,
                    watermarkImage,
                    watermarkLabel,
                    audioWaveIcon,
                    countdown,
                    dim,
                    externalOverlay,
                    miniBarTitle,
                    pauseAd,
                    simpleLiveText
                )
            )

            // The countdown view shows only close, countdown and expand, and hides a wider set,
            // including audioBackground, nerdStats and simpleCastButton, that other states leave
            // out.
            MobileViewState.CountDown -> ComponentsVisibilityChange(
                toShow = arrayListOf<IBaseComponentInput>(
                    close,
                    countdown,
                    simpleExpand
                ),
                toHide = arrayListOf<IBaseComponentInput>(
                    adControls,
                    audioBackground,
                    audioLabel,
                    audioWaveIcon,
                    castState,
                    channelLogo,
                    controls,
                    error,
                    externalOverlay,
                    loading,
                    nerdStats,
                    nowPlaying,
                    overlay,
                    pauseAd,
                    playlist,
                    restartControls,
                    screenControls,
                    simpleAdProgress,
                    simpleCastButton,
                    simpleDurationText,
                    simpleProgress,
                    simpleLiveText,
                    skipAd,
                    skipMarker,
                    timeBar,
                    topBar,
                    watermarkImage,
                    watermarkLabel,
                )
            )

            // Both external overlay states share one result: a faded dim and the external overlay
            // are shown over the hidden player chrome.
            MobileViewState.ExternalOverlay, MobileViewState.ExternalLandscapeOverlay -> ComponentsVisibilityChange(
                toShow = arrayListOf<IBaseComponentInput>(dim.fade(), externalOverlay),
                toHide = arrayListOf<IBaseComponentInput>(
                    adControls,
                    audioLabel,
                    channelLogo,
                    close,
                    controls,
                    countdown,
                    loading,
                    nowPlaying,
                    overlay,
                    pauseAd,
                    playlist,
                    restartControls,
                    screenControls,
                    simpleAdProgress,
                    simpleDurationText,
                    simpleExpand,
                    simpleLiveText,
                    simpleProgress,
                    skipAd,
                    skipMarker,
                    thumbnail,
                    timeBar,
                    topBar
                )
            )

            // Entering the playlist shows header elements and the pause ad, all faded. controls,
            // timeBar and playlist are not listed here; onPlaylistSlide then drives their alpha.
            ViewState.Playlist -> ComponentsVisibilityChange(
                toShow = arrayListOf<IBaseComponentInput>(
                    channelLogo.fade(),
                    overlay.fade(),
                    topBar.fade(),
                    close.fade(),
                    pauseAd.fade(),
                    simpleExpand.fade()
                ),
                toHide = arrayListOf<IBaseComponentInput>(
                    audioLabel,
                    skipMarker
                )
            )

            else -> ComponentsVisibilityChange(arrayListOf<IBaseComponentInput>(), arrayListOf<IBaseComponentInput>())
        }
    }

    /**
     * Returns a fresh list on each call. Audio-only takes precedence over casting for the first
     * group, and the minibar takes precedence over ad playback for the second.
     */
    override fun getForeverShownUi(components: MobilePlayerViewComponents) = mutableListOf<IBaseComponentInput>(
    ).apply {
        //region - Audio-only mode
        if (isAudioOnly) {
            // Audio-only mode keeps the background and thumbnail on screen.
            add(components.audioBackground)
            add(components.thumbnail)
        } else if (isCastActivated()) {
            // When not audio-only but casting is active, only the thumbnail stays shown.
            add(components.thumbnail)
        }
        //endregion

        //region - Miniplayer mode
        if (currentDisplayType.isMinibar()) {
            // The minibar keeps its own compact set shown, whether or not an ad is playing.
            add(components.audioWaveIcon)
            add(components.castState)
            add(components.close)
            add(components.miniBarTitle)
            add(components.simpleExpand)
        } else if (isAdPlaying) {
            // Outside the minibar, ad playback keeps only close and expand shown.
            add(components.close)
            add(components.simpleExpand)
        }
        //endregion
    }

    /**
     * Conditions are checked independently, so one component can be added more than once. For
     * example, a live stream with no ad adds adControls bare here and again faded in the no-ad
     * branch.
     */
    override fun getForeverHiddenUi(components: MobilePlayerViewComponents) =
        mutableListOf<IBaseComponentInput>().apply {
            //region - Live stream
            if (currentVideoType == VideoType.LIVE) {
                // Live streams never show the regular or ad control bars.
                add(components.adControls)
                add(components.controls)
            }
            //endregion

            //region - Ad playback
            if (isAdPlaying) {
                // During an ad almost all content chrome is hidden with a fade.
                add(components.audioBackground.fade())
                add(components.audioLabel.fade())
                add(components.audioWaveIcon.fade())
                add(components.channelLogo.fade())
                add(components.controls.fade())
                add(components.externalOverlay.fade())
                add(components.loading.fade())
                add(components.miniBarTitle.fade())
                add(components.nowPlaying.fade())
                add(components.overlay.fade())
                add(components.pauseAd.fade())
                add(components.playlist.fade())
                add(components.restartControls.fade())
                add(components.screenControls.fade())
                add(components.simpleDurationText.fade())
                add(components.simpleLiveText.fade())
                add(components.simpleProgress.fade())
                add(components.skipMarker.fade())
                add(components.timeBar.fade())
                add(components.topBar.fade())
                add(components.thumbnail.fade())
                add(components.watermarkImage.fade())
                add(components.watermarkLabel.fade())
            } else {
                // Without an ad playing, the ad-only controls, progress and skip button are
                // hidden.
                add(components.adControls.fade())
                add(components.simpleAdProgress.fade())
                add(components.skipAd.fade())
            }
            //endregion

            //region - Max mode
            if (!currentDisplayType.isMax()) {
                // These three are hidden unless the display type is max.
                add(components.channelLogo)
                add(components.nowPlaying)
                add(components.playlist)
            }
            //endregion

            if (currentCastState.isConnectedOrConnecting) {
                // While a cast session is connected or connecting, the local playback chrome is
                // hidden with a fade.
                add(components.adControls.fade())
                add(components.audioBackground.fade())
                add(components.audioLabel.fade())
                add(components.channelLogo.fade())
                add(components.controls.fade())
                add(components.externalOverlay.fade())
                add(components.loading.fade())
                add(components.nowPlaying.fade())
                add(components.playlist.fade())
                add(components.restartControls.fade())
                add(components.screenControls.fade())
                add(components.simpleProgress.fade())
                add(components.simpleLiveText.fade())
                add(components.simpleDurationText.fade())
                add(components.skipMarker.fade())
                add(components.timeBar.fade())
                add(components.topBar.fade())
                add(components.watermarkImage.fade())
                add(components.watermarkLabel.fade())
            }

            // Consider hidden on our side

            //region Playlist feature
            if (!isPlaylistUiEnabled) {
                // Feature and content flags follow; each adds a bare component to hide.
                add(components.playlist)
            }
            //endregion

            if (!isNowPlayingVisible) {
                // nowPlaying is hidden when isNowPlayingVisible is false, even in max display
                // where the earlier check did not add it.
                add(components.nowPlaying)
            }

            // Outside audio-only mode the audio background and label are never shown.
            if (!isAudioOnly) {
                // audioBackground and audioLabel may also be in the list already, faded, from the
                // ad or cast branches above.
                add(components.audioBackground)
                add(components.audioLabel)
            }

            // Uses isLive() here, while the live check at the top of this method compares against
            // VideoType.LIVE. Live video hides the duration text, and anything else hides the live
            // text.
            if (currentVideoType.isLive()) {
                add(components.simpleDurationText)
            } else {
                add(components.simpleLiveText)
            }
        }

    /**
     * Reads the same cast state path as currentCastState, freshly on each call.
     */
    private fun isCastActivated(): Boolean {
        return viewModel.castStateViewModel.castState.isActive
    }

    /**
     * Values for the direction argument of onPlaylistSlide. Any value other than UP, including
     * DOWN, takes the else branch.
     */
    object SlideDirection {
        const val UP = 1
        const val DOWN = -1
    }

    /**
     * slideOffset is written straight into alpha, so it is expected in 0..1. Calls in any state
     * other than Playlist are ignored.
     */
    fun onPlaylistSlide(slideOffset: Float, direction: Int) {
        if (currentState != ViewState.Playlist) return

        components.run {
            if (direction == SlideDirection.UP) {
                // The playlist tracks the offset only while below full opacity; once it reaches 1
                // it is no longer changed on the way up.
                if (playlist.alpha < 1f) {
                    playlist.alpha = slideOffset
                }
                // Controls fade out as the slide rises. For example, an offset of 0.3 gives 0.7.
                val newControlsAlpha = 1 - slideOffset

                // coerceAtMost keeps controls from ever brightening while sliding up. For example,
                // with controls at 0.5 and a target of 0.7 they stay at 0.5. timeBar, nowPlaying
                // and screenControls copy that value, and the block is skipped once controls reach
                // 0.
                if (controls.alpha != 0F) {
                    controls.alpha = newControlsAlpha.coerceAtMost(controls.alpha)
                    timeBar.alpha = controls.alpha
                    nowPlaying.alpha = controls.alpha
                    screenControls.alpha = controls.alpha
                }

                // The header fades in with the offset until topBar reaches full opacity.
                if (topBar.alpha != 1F) {
                    topBar.alpha = slideOffset
                    channelLogo.alpha = slideOffset
                    close.alpha = slideOffset
                }

                // Only an offset of exactly 1 gives 0 here. The controls are then hidden outright,
                // unless a cast is active.
                if (newControlsAlpha == 0F) {
                    if (!isCastActivated()) {
                        controls.hide()
                        timeBar.hide()
                        nowPlaying.hide()
                        screenControls.hide()
                    }
                }
            } else {
                // min keeps controls from exceeding their current alpha on the way down. For
                // example, an offset of 0.4 with controls at 1 gives 0.4.
                var newControlsAlpha = min(slideOffset, controls.alpha)
                // While casting the controls fade in the opposite direction
                if (isCastActivated()) {
                    // With casting active the value is inverted, so 0.4 becomes 0.6.
                    newControlsAlpha = 1 - newControlsAlpha
                }
                controls.alpha = newControlsAlpha
                screenControls.alpha = newControlsAlpha
                timeBar.alpha = newControlsAlpha
                nowPlaying.alpha = newControlsAlpha

                // While casting, only the control group is updated; the header and playlist keep
                // their alpha.
                if (isCastActivated()) return

                // Without a cast, the header and playlist follow the offset directly, with no
                // clamping.
                topBar.alpha = slideOffset
                channelLogo.alpha = slideOffset
                close.alpha = slideOffset
                playlist.alpha = slideOffset
            }
        }
    }
}

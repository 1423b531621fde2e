/*
 * Maps each VR player view state to a set of components to show and a set to hide, and builds
 * lists of components that stay shown or stay hidden from the current playback flags. Beyond the
 * common overlay components, it also lists a back button and centerControls and uses bottomView.
 * There is no Playlist branch, so that state gets the empty result. determineComponentsVisibility
 * uses the components held by the base class. The two forever methods read the components object
 * passed to them and return a new list on each call.
 */
package com.alletec.doris.ui.view.plugin.appearance

import com.alletec.doris.ui.view.components.shared.base.IBaseComponentInput
import com.alletec.doris.ui.view.components.vr.VrPlayerViewComponents
import com.alletec.doris.ui.view.plugin.viewstate.ViewState
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * Manages the visibility of VR player components based on the current Ui state.
 */
internal class VrViewAppearanceManager(
    components: VrPlayerViewComponents,
    viewModel: DorisViewModel,
) : BaseViewAppearanceManager<VrPlayerViewComponents>(components, viewModel) {

    /**
     * New lists are built on each call. Seeking and FastSeeking share one branch, and any state
     * without its own branch, Playlist included, yields two empty lists.
     */
    override fun determineComponentsVisibility(state: ViewState): ComponentsVisibilityChange =
        with(components) {
            when (state) {
                // Preparing lists only loading and overlay to show and hides the rest without
                // fade, back and centerControls included. thumbnail is in neither list.
                ViewState.Preparing -> {
                    ComponentsVisibilityChange(
                        toShow = mutableListOf(
                            loading,
                            overlay
                        ),
                        toHide = mutableListOf(
                            audioLabel,
                            channelLogo,
                            resolutionLogo,
                            error,
                            nowPlaying,
                            skipMarker,
                            topBar,
                            timeBar,
                            watermarkImage,
                            watermarkLabel,
                            bottomView,
                            centerControls,
                            pauseAd,
                            playPauseIndicator,
                            back,
                        )
                    )
                }

                // Controls fades in the logos, nowPlaying, overlay, bars, back and centerControls.
                // It keeps the watermarks, skipMarker, bottomView, pauseAd and playPauseIndicator
                // listed to show, and it hides audioLabel and thumbnail.
                ViewState.Controls -> {
                    ComponentsVisibilityChange(
                        toShow = mutableListOf(
                            channelLogo.fade(),
                            resolutionLogo.fade(),
                            nowPlaying.fade(),
                            overlay.fade(),
                            skipMarker,
                            timeBar.fade(),
                            topBar.fade(),
                            back.fade(),
                            watermarkImage,
                            watermarkLabel,
                            bottomView,
                            centerControls.fade(),
                            pauseAd,
                            playPauseIndicator
                        ),

                        toHide = mutableListOf(
                            audioLabel,
                            thumbnail
                        )
                    )
                }

                // With the UI hidden, the logos, bars, overlay, thumbnail, loading, back,
                // bottomView and centerControls fade out. audioLabel fades in, and the watermarks,
                // skipMarker, pauseAd and playPauseIndicator stay listed to show.
                ViewState.UiHidden -> {
                    ComponentsVisibilityChange(
                        toShow = mutableListOf(
                            audioLabel.fade(),
                            skipMarker,
                            watermarkImage,
                            watermarkLabel,
                            pauseAd,
                            playPauseIndicator,
                        ),
                        toHide = mutableListOf(
                            channelLogo.fade(),
                            resolutionLogo.fade(),
                            loading.fade(),
                            nowPlaying.fade(),
                            overlay.fade(),
                            thumbnail.fade(),
                            topBar.fade(),
                            back.fade(),
                            timeBar.fade(),
                            bottomView.fade(),
                            centerControls.fade(),
                        )
                    )
                }

                // Seeking only fades out skipMarker, nowPlaying and centerControls, and nothing is
                // listed to show.
                ViewState.Seeking,
                ViewState.FastSeeking -> {
                    ComponentsVisibilityChange(
                        toShow = mutableListOf(),
                        toHide = mutableListOf(
                            skipMarker.fade(),
                            nowPlaying.fade(),
                            centerControls.fade(),
                        )
                    )
                }

                // Restart fades in the logos, overlay, thumbnail, bars and back, and shows
                // bottomView without fade. It hides centerControls along with nowPlaying,
                // skipMarker, the watermarks, pauseAd and playPauseIndicator.
                ViewState.Restart -> {
                    ComponentsVisibilityChange(
                        toShow = mutableListOf(
                            channelLogo.fade(),
                            resolutionLogo.fade(),
                            overlay.fade(),
                            thumbnail.fade(),
                            timeBar.fade(),
                            topBar.fade(),
                            back.fade(),
                            bottomView
                        ),

                        toHide = mutableListOf(
                            audioLabel,
                            nowPlaying,
                            skipMarker,
                            watermarkImage,
                            watermarkLabel,
                            centerControls,
                            pauseAd,
                            playPauseIndicator
                        )
                    )
                }

                // On error, back fades in along with the error view and overlay. The remaining
                // listed components are hidden without fade.
                ViewState.Error -> {
                    ComponentsVisibilityChange(
                        toShow = mutableListOf(
                            error.fade(),
                            overlay.fade(),
                            back.fade()
                        ),
                        toHide = mutableListOf(
                            audioLabel,
                            channelLogo,
                            resolutionLogo,
                            loading,
                            nowPlaying,
                            skipMarker,
                            thumbnail,
                            timeBar,
                            topBar,
                            watermarkImage,
                            watermarkLabel,
                            bottomView,
                            centerControls,
                            pauseAd,
                            playPauseIndicator,
                        )
                    )
                }

                else -> {
                    // ignore
                    ComponentsVisibilityChange(
                        toShow = mutableListOf(),
                        toHide = mutableListOf()
                    )
                }
            }
        }

    /**
     * Only audio-only playback adds entries here, namely audioBackground and thumbnail; otherwise
     * the returned list is empty. The parameter shadows the class property inside with().
     */
    override fun getForeverShownUi(components: VrPlayerViewComponents): List<IBaseComponentInput> {
        val foreverShownUi = mutableListOf<IBaseComponentInput>()
        with(components) {
            if (isAudioOnly) {
                foreverShownUi.addAll(
                    mutableListOf(
                        audioBackground,
                        thumbnail
                    )
                )
            }
        }
        return foreverShownUi
    }

    /**
     * The checks run on their own and append to one list, so a component can appear twice. For
     * example, channelLogo is added plain for VOD and again faded while an ad plays.
     */
    override fun getForeverHiddenUi(components: VrPlayerViewComponents): List<IBaseComponentInput> {
        val foreverHiddenUi = mutableListOf<IBaseComponentInput>()
        with(components) {
            if(currentVideoType.isVod()) {
                foreverHiddenUi.add(channelLogo)
            }

            // centerControls is listed whenever the video type reports live without DVR.
            if(currentVideoType.isLiveWithoutDvr()) {
                foreverHiddenUi.add(centerControls)
            }

            // While an ad plays, most components are listed with fade(). back, error and
            // playPauseIndicator are not in this list.
            if(isAdPlaying) {
                foreverHiddenUi.addAll(
                    mutableListOf(
                        audioBackground.fade(),
                        audioLabel.fade(),
                        channelLogo.fade(),
                        resolutionLogo.fade(),
                        loading.fade(),
                        nowPlaying.fade(),
                        overlay.fade(),
                        skipMarker.fade(),
                        timeBar.fade(),
                        topBar.fade(),
                        thumbnail.fade(),
                        bottomView.fade(),
                        watermarkImage.fade(),
                        watermarkLabel.fade(),
                        centerControls.fade(),
                        pauseAd.fade(),
                    )
                )
            }

            // bottomView is listed when the playlist UI is off, and nowPlaying is listed when its
            // visibility flag is false.
            if (!isPlaylistUiEnabled) {
                foreverHiddenUi.add(bottomView)
            }
            if (!isNowPlayingVisible) {
                foreverHiddenUi.add(nowPlaying)
            }
            // Example: a non-audio VOD with no ad, the playlist UI on and nowPlaying visible
            // yields [channelLogo, audioBackground, audioLabel].
            if (!isAudioOnly) {
                foreverHiddenUi.addAll(
                    mutableListOf(
                        audioBackground,
                        audioLabel
                    )
                )
            }
        }
        return foreverHiddenUi
    }
}

/*
 * Maps each TV player view state to a set of components to show and a set to hide, and builds two
 * more lists from the current playback flags: components that stay shown and components that stay
 * hidden. determineComponentsVisibility reads the components held by the base class and picks a
 * fixed pair of lists for each state, with some entries wrapped in fade(). The two forever methods
 * read flags on the components object passed to them: audio-only, video type, ad playing, playlist
 * UI enabled and now-playing visible. Each method builds fresh lists on every call, and nothing is
 * kept between calls here.
 */
package com.alletec.doris.ui.view.plugin.appearance

import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.view.components.shared.base.IBaseComponentInput
import com.alletec.doris.ui.view.components.tv.TvPlayerViewComponents
import com.alletec.doris.ui.view.plugin.viewstate.ViewState
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * Manages the visibility of TV player components based on the current Ui state.
 */
internal class TvViewAppearanceManager(
    components: TvPlayerViewComponents,
    viewModel: DorisViewModel,
) : BaseViewAppearanceManager<TvPlayerViewComponents>(components, viewModel) {

    /**
     * Returns a new ComponentsVisibilityChange on each call. Seeking and FastSeeking share one
     * branch, and any state without its own branch gets two empty lists.
     */
    override fun determineComponentsVisibility(state: ViewState): ComponentsVisibilityChange =
        with(components) {
            when (state) {

                // While preparing, only loading and overlay are listed to show. Every other TV
                // control is listed to hide, with no fade, and thumbnail is named in neither list.
                ViewState.Preparing -> {
                    ComponentsVisibilityChange(
                        toShow = mutableListOf(loading, overlay),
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
                            tvBottomView,
                            playPauseIndicator,
                            forwardRewindIndicator,
                            pauseAd
                        )
                    )
                }

                // The Controls state brings the info and control components back, with the logos,
                // nowPlaying, overlay, timeBar and topBar wrapped in fade(). audioLabel and
                // thumbnail are among those listed to hide.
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
                            watermarkImage,
                            watermarkLabel,
                            tvBottomView,
                            playPauseIndicator,
                            forwardRewindIndicator,
                            pauseAd
                        ),
                        toHide = mutableListOf(
                            audioLabel,
                            thumbnail,
                            forwardRewindIndicator,
                        )
                    )
                }

                // With the UI hidden, the logos, bars, overlay, thumbnail, loading and
                // tvBottomView are hidden through fade(). audioLabel fades in, and the watermarks,
                // skipMarker, pauseAd and both indicators stay listed to show.
                ViewState.UiHidden -> {
                    ComponentsVisibilityChange(
                        toShow = mutableListOf(
                            audioLabel.fade(),
                            skipMarker,
                            watermarkImage,
                            watermarkLabel,
                            playPauseIndicator,
                            forwardRewindIndicator,
                            pauseAd,
                        ),
                        toHide = mutableListOf(
                            channelLogo.fade(),
                            resolutionLogo.fade(),
                            loading.fade(),
                            nowPlaying.fade(),
                            overlay.fade(),
                            thumbnail.fade(),
                            topBar.fade(),
                            timeBar.fade(),
                            tvBottomView.fade(),
                        )
                    )
                }

                // During either kind of seek, nothing is listed to show. Only skipMarker,
                // nowPlaying and forwardRewindIndicator are faded out, and every other component
                // is named in neither list.
                ViewState.Seeking,
                ViewState.FastSeeking -> {
                    ComponentsVisibilityChange(
                        toShow = mutableListOf(),
                        toHide = mutableListOf(
                            skipMarker.fade(),
                            nowPlaying.fade(),
                            forwardRewindIndicator.fade()
                        )
                    )
                }

                // Restart fades in the logos, overlay, thumbnail, timeBar and topBar, shows
                // tvBottomView without fade, and hides the playback overlays such as nowPlaying,
                // the watermarks, the indicators and pauseAd.
                ViewState.Restart -> {
                    ComponentsVisibilityChange(
                        toShow = mutableListOf(
                            channelLogo.fade(),
                            resolutionLogo.fade(),
                            overlay.fade(),
                            thumbnail.fade(),
                            timeBar.fade(),
                            topBar.fade(),
                            tvBottomView,
                        ),

                        toHide = mutableListOf(
                            audioLabel,
                            nowPlaying,
                            skipMarker,
                            watermarkImage,
                            watermarkLabel,
                            playPauseIndicator,
                            forwardRewindIndicator,
                            pauseAd
                        )
                    )
                }

                // On error, only the error view and overlay fade in. Every other listed component
                // is hidden without fade.
                ViewState.Error -> {
                    ComponentsVisibilityChange(
                        toShow = mutableListOf(
                            error.fade(),
                            overlay.fade()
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
                            tvBottomView,
                            playPauseIndicator,
                            forwardRewindIndicator,
                            pauseAd
                        )
                    )
                }

                // The Playlist state fades in channelLogo, overlay, topBar and pauseAd and hides
                // just audioLabel and skipMarker. Everything else is named in neither list.
                ViewState.Playlist -> {
                    ComponentsVisibilityChange(
                        toShow = mutableListOf(
                            channelLogo.fade(),
                            overlay.fade(),
                            topBar.fade(),
                            pauseAd.fade(),
                        ),

                        toHide = mutableListOf(
                            audioLabel,
                            skipMarker,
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
     * Builds a new list from the flags of the passed components, which shadow the class property
     * inside with(). Only audio-only playback adds anything to it.
     */
    override fun getForeverShownUi(components: TvPlayerViewComponents): List<IBaseComponentInput> {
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
        // Example: an audio-only stream returns [audioBackground, thumbnail], and any other stream
        // returns an empty list.
        return foreverShownUi
    }

    /**
     * Each check below runs on its own and appends to the same list, so the result can name a
     * component more than once. For example, channelLogo is added plain for VOD and again faded
     * while an ad plays.
     */
    override fun getForeverHiddenUi(components: TvPlayerViewComponents): List<IBaseComponentInput> {
        val foreverHiddenUi = mutableListOf<IBaseComponentInput>()
        with(components) {
            // channelLogo is added only when the type equals VideoType.VOD.
            if(currentVideoType == VideoType.VOD) {
                foreverHiddenUi.add(channelLogo)
            }

            // While an ad plays, nearly every overlay component is listed with fade(). The error
            // view and playPauseIndicator are not in this list.
            if (isAdPlaying) {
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
                        tvBottomView.fade(),
                        watermarkImage.fade(),
                        watermarkLabel.fade(),
                        forwardRewindIndicator.fade(),
                        pauseAd.fade(),
                    )
                )
            }

            // The bottom view is listed when the playlist UI is off, and nowPlaying is listed when
            // its visibility flag is false.
            if (!isPlaylistUiEnabled) {
                foreverHiddenUi.add(tvBottomView)
            }
            if (!isNowPlayingVisible) {
                foreverHiddenUi.add(nowPlaying)
            }

            // Non-audio playback lists audioBackground and audioLabel. Example: a live, non-audio
            // stream with no ad, the playlist UI on and nowPlaying not visible yields [nowPlaying,
            // audioBackground, audioLabel].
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

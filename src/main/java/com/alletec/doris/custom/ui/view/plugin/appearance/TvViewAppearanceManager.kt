/*
 * Maps each player ViewState to a pair of component lists for the Android TV player and supplies
 * the components that stay fixed whatever the state. determineComponentsVisibility is a plain when
 * over the state and builds fresh lists from the shared components set on each call.
 * getForeverShownUi and getForeverHiddenUi instead read inherited playback flags (audio-only, ad
 * playing, video type, playlist UI, now-playing visibility), so their output follows those flags
 * rather than the state. Within each list, some components are wrapped in fade() and others are
 * passed bare, chosen per component and per state.
 */
package com.alletec.doris.custom.ui.view.plugin.appearance

import com.alletec.doris.custom.ui.view.components.common.base.IBaseComponentInput
import com.alletec.doris.custom.ui.view.components.tv.TvPlayerViewComponents
import com.alletec.doris.custom.ui.view.plugin.viewstate.ViewState
import com.alletec.doris.custom.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.entity.VideoType

/**
 * The `TvViewAppearanceManager` class handles the appearance/s and visibility/ies of the components
 * that use the [ComponentsVisibilityChange] objects and the [ViewState] (specifically on Android TV).
 *
 * It implements the [determineComponentsVisibility] method and returns a [ComponentsVisibilityChange] object
 * according to a state.
 *
 * It extends [BaseViewAppearanceManager], for which it implements the abstract [determineComponentsVisibility] method,
 * [getForeverShownUi] method, and [getForeverHiddenUi] method.
 *
 * @param components A [TvPlayerViewComponents] object that contains the UI components used on Android TV.
 * @param viewModel A [DorisViewModel] object used to retrieve data related to the UI changes.
 */
class TvViewAppearanceManager(
    components: TvPlayerViewComponents,
    viewModel: DorisViewModel,
) : BaseViewAppearanceManager<TvPlayerViewComponents>(components, viewModel) {

    /**
     * Each call builds new ArrayLists from the components set and keeps no state between calls, so
     * the result depends only on the given state.
     */
    override fun determineComponentsVisibility(state: ViewState): ComponentsVisibilityChange {
        // Any state without a branch here, such as ViewState.None, reaches the else branch and
        // yields two empty lists.
        return when (state) {
            // Preparing puts only loading and overlay in the first list; every other component
            // except thumbnail and audioBackground goes in the second list, none of them with
            // fade().
            ViewState.Preparing -> {
                ComponentsVisibilityChange(
                    arrayListOf(
                        components.loading,
                        components.overlay,
                    ),
                    arrayListOf(
                        components.adControls,
                        components.audioLabel,
                        components.channelLogo,
                        components.error,
                        components.nowPlaying,
                        components.skipMarker,
                        components.topBar,
                        components.timeBar,
                        components.watermarkImage,
                        components.watermarkLabel,
                        components.tvBottomView,
                        components.playPauseIndicator,
                        components.forwardRewindIndicator
                    )
                )
            }

            // Seeking changes one component: the first list is empty and only the skip marker,
            // faded, goes in the second list, so every other component is left out of this change.
            ViewState.Seeking -> {
                ComponentsVisibilityChange(
                    arrayListOf(),
                    arrayListOf(components.skipMarker.fade())
                )
            }

            // UiHidden puts the faded audio label, skip marker, watermarks and indicators first;
            // the top bar, time bar, logo, overlay, ad controls, loading, nowPlaying and thumbnail
            // go faded into the second list, while tvBottomView is listed bare.
            ViewState.UiHidden -> {
                ComponentsVisibilityChange(
                    arrayListOf(
                        components.audioLabel.fade(),
                        components.skipMarker,
                        components.watermarkImage,
                        components.watermarkLabel,
                        components.playPauseIndicator,
                        components.forwardRewindIndicator
                    ),
                    arrayListOf(
                        components.channelLogo.fade(),
                        components.loading.fade(),
                        components.nowPlaying.fade(),
                        components.overlay.fade(),
                        components.thumbnail.fade(),
                        components.topBar.fade(),
                        components.adControls.fade(),
                        components.timeBar.fade(),
                        components.tvBottomView,
                    )
                )
            }

            // Controls has the widest first list, with twelve components: the main chrome is faded
            // and the rest is bare; only audioLabel and thumbnail go in the second list.
            ViewState.Controls -> {
                ComponentsVisibilityChange(
                    arrayListOf(
                        components.adControls.fade(),
                        components.channelLogo.fade(),
                        components.nowPlaying.fade(),
                        components.overlay.fade(),
                        components.skipMarker,
                        components.timeBar.fade(),
                        components.topBar.fade(),
                        components.watermarkImage,
                        components.watermarkLabel,
                        components.tvBottomView,
                        components.playPauseIndicator,
                        components.forwardRewindIndicator
                    ),
                    arrayListOf(
                        components.audioLabel,
                        components.thumbnail,
                    )
                )
            }

            // Unlike Controls, Restart puts thumbnail in the first list and moves nowPlaying and
            // adControls into the second.
            ViewState.Restart -> {
                ComponentsVisibilityChange(
                    arrayListOf(
                        components.channelLogo.fade(),
                        components.overlay.fade(),
                        components.thumbnail.fade(),
                        components.timeBar.fade(),
                        components.topBar.fade(),
                        components.tvBottomView,
                    ),
                    arrayListOf(
                        components.adControls,
                        components.audioLabel,
                        components.nowPlaying,
                        components.skipMarker,
                        components.watermarkImage,
                        components.watermarkLabel,
                        components.playPauseIndicator,
                        components.forwardRewindIndicator
                    )
                )
            }

            // Error puts only error and overlay, both faded, in the first list and lists fourteen
            // other components bare in the second; audioBackground is not listed.
            ViewState.Error -> {
                ComponentsVisibilityChange(
                    arrayListOf(
                        components.error.fade(),
                        components.overlay.fade(),
                    ),
                    arrayListOf(
                        components.adControls,
                        components.audioLabel,
                        components.channelLogo,
                        components.loading,
                        components.nowPlaying,
                        components.skipMarker,
                        components.thumbnail,
                        components.timeBar,
                        components.topBar,
                        components.watermarkImage,
                        components.watermarkLabel,
                        components.tvBottomView,
                        components.playPauseIndicator,
                        components.forwardRewindIndicator
                    )
                )
            }

            // Playlist lists only five components, leaving tvBottomView, the time bar and the rest
            // out of this change.
            ViewState.Playlist -> {
                ComponentsVisibilityChange(
                    arrayListOf(
                        components.channelLogo.fade(),
                        components.overlay.fade(),
                        components.topBar.fade(),
                    ),
                    arrayListOf(
                        components.audioLabel,
                        components.skipMarker,
                    )
                )
            }

            else -> ComponentsVisibilityChange(arrayListOf(), arrayListOf())
        }
    }

    /**
     * Audio-only playback adds the audio background and thumbnail; otherwise the returned list is
     * empty. Each call returns a new mutable list.
     */
    override fun getForeverShownUi(components: TvPlayerViewComponents): List<IBaseComponentInput> {
        return mutableListOf<IBaseComponentInput>().also {
            if (isAudioOnly) {
                it += components.audioBackground
                it += components.thumbnail
            }
        }
    }

    /**
     * The conditions are checked independently and appended in order, so one component can appear
     * twice. For example, a live video with no ad playing, playlist UI enabled, now-playing
     * visible and not audio-only yields adControls, adControls.fade(), audioBackground and
     * audioLabel.
     */
    override fun getForeverHiddenUi(components: TvPlayerViewComponents): List<IBaseComponentInput> {
        return mutableListOf<IBaseComponentInput>().also {
            if (currentVideoType == VideoType.LIVE) {
                it += components.adControls
            }
            // While an ad plays, every component used in this file except adControls and error is
            // added faded; otherwise only adControls is added, faded.
            if (isAdPlaying) {
                it += components.audioBackground.fade()
                it += components.audioLabel.fade()
                it += components.channelLogo.fade()
                it += components.loading.fade()
                it += components.nowPlaying.fade()
                it += components.overlay.fade()
                it += components.skipMarker.fade()
                it += components.timeBar.fade()
                it += components.topBar.fade()
                it += components.thumbnail.fade()
                it += components.tvBottomView.fade()
                it += components.watermarkImage.fade()
                it += components.watermarkLabel.fade()
                it += components.playPauseIndicator.fade()
                it += components.forwardRewindIndicator.fade()
            } else {
                it += components.adControls.fade()
            }
            // These last three checks run whatever the ad state, so during an ad tvBottomView,
            // nowPlaying, audioBackground or audioLabel can be listed both faded and bare.
            if (!isPlaylistUiEnabled) {
                it += components.tvBottomView
            }
            if (!isNowPlayingVisible) {
                it += components.nowPlaying
            }
            if (!isAudioOnly) {
                it += components.audioBackground
                it += components.audioLabel
            }
        }
    }
}

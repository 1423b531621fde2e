/*
 * Keeps the VR player view's UI components in named slots and hands them to the base player-view
 * host as one list through the components getter. Because that list is built from the slots'
 * current values each time it is read, a slot can be replaced at any point before or after the
 * host reads it. A slot that is never assigned stays at its type's EMPTY value.
 */
package com.alletec.doris.ui.view.components.vr

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.media3.ui.AspectRatioFrameLayout
import com.alletec.doris.ui.view.components.shared.audio.base.BaseAudioBackgroundDimComponent
import com.alletec.doris.ui.view.components.shared.audio.base.BaseAudioLabelComponent
import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.channellogo.base.BaseChannelLogoComponent
import com.alletec.doris.ui.view.components.shared.error.base.BaseErrorOverlayComponent
import com.alletec.doris.ui.view.components.shared.loading.base.BaseLoadingComponent
import com.alletec.doris.ui.view.components.shared.nowplaying.base.BaseNowPlayingComponent
import com.alletec.doris.ui.view.components.shared.overlay.base.BaseControlsOverlayComponent
import com.alletec.doris.ui.view.components.shared.pausead.base.BasePauseAdComponent
import com.alletec.doris.ui.view.components.shared.playlist.base.BaseBottomViewComponent
import com.alletec.doris.ui.view.components.shared.playpause.base.BasePlayPauseIndicatorComponent
import com.alletec.doris.ui.view.components.shared.skipmarker.base.BaseSkipMarkerComponent
import com.alletec.doris.ui.view.components.shared.thumbnail.base.BaseContentThumbnailComponent
import com.alletec.doris.ui.view.components.shared.timebar.base.BaseSeekableTimeBarComponent
import com.alletec.doris.ui.view.components.shared.topbar.base.BaseTopBarComponent
import com.alletec.doris.ui.view.components.shared.watermark.base.BaseWatermarkComponent
import com.alletec.doris.ui.view.components.vr.back.VrBackComponent
import com.alletec.doris.ui.view.components.vr.controls.VrPlaybackControlsComponent
import com.alletec.doris.ui.view.host.BasePlayerViewComponents
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * VR set of player components; each slot is a var so a subclass or caller can put in a concrete
 * component after construction.
 */
internal abstract class VrPlayerViewComponents(
    rootView: CoordinatorLayout,
    parentView: ConstraintLayout,
    contentView: AspectRatioFrameLayout,
    viewModel: DorisViewModel,
    adOverlayFrameLayout: ViewGroup?,
) : BasePlayerViewComponents(rootView, parentView, contentView, viewModel, adOverlayFrameLayout) {

    var audioBackground: BaseAudioBackgroundDimComponent<*> = BaseAudioBackgroundDimComponent.EMPTY
    var audioLabel: BaseAudioLabelComponent<*> = BaseAudioLabelComponent.EMPTY
    var channelLogo: BaseChannelLogoComponent<*> = BaseChannelLogoComponent.EMPTY
    /**
     * Shares its type and its EMPTY starting value with channelLogo, so until one of them is
     * assigned, the list holds that same value twice. The same goes for watermarkImage and
     * watermarkLabel.
     */
    var resolutionLogo: BaseChannelLogoComponent<*> = BaseChannelLogoComponent.EMPTY
    var playPauseIndicator: BasePlayPauseIndicatorComponent<*> = BasePlayPauseIndicatorComponent.EMPTY
    /**
     * These two slots use the VR classes instead of shared base types. Their EMPTY instances are
     * built with a null view, so no click wiring happens, and showPlaying, showPaused and
     * setForwardEnabled only change internal state.
     */
    var back: VrBackComponent = VrBackComponent.EMPTY
    var centerControls: VrPlaybackControlsComponent = VrPlaybackControlsComponent.EMPTY
    var error: BaseErrorOverlayComponent<*> = BaseErrorOverlayComponent.EMPTY
    var loading: BaseLoadingComponent<*> = BaseLoadingComponent.EMPTY
    var nowPlaying: BaseNowPlayingComponent<*> = BaseNowPlayingComponent.EMPTY
    var overlay: BaseControlsOverlayComponent<*> = BaseControlsOverlayComponent.EMPTY
    var skipMarker: BaseSkipMarkerComponent<*> = BaseSkipMarkerComponent.EMPTY
    var thumbnail: BaseContentThumbnailComponent<*> = BaseContentThumbnailComponent.EMPTY
    var timeBar: BaseSeekableTimeBarComponent<*> = BaseSeekableTimeBarComponent.EMPTY
    var topBar: BaseTopBarComponent<*> = BaseTopBarComponent.EMPTY
    var watermarkImage: BaseWatermarkComponent<*> = BaseWatermarkComponent.EMPTY
    var watermarkLabel: BaseWatermarkComponent<*> = BaseWatermarkComponent.EMPTY
    var pauseAd: BasePauseAdComponent<*> = BasePauseAdComponent.EMPTY

    /** The playlist under the time bar. */
    var bottomView: BaseBottomViewComponent<*> = BaseBottomViewComponent.EMPTY

    /**
     * The element type is BaseComponent<*>, so every slot's type must extend BaseComponent.
     * VrBackComponent and VrPlaybackControlsComponent do so directly.
     */
    override val components: List<BaseComponent<*>>
        get() {
        // A new ArrayList is built on every read. A slot reassigned later shows up in the next
        // read but not in a list already taken, and editing the returned list leaves the slots
        // unchanged. The order follows the declarations, except that pauseAd comes after
        // bottomView.
        return arrayListOf(
            audioBackground,
            audioLabel,
            channelLogo,
            resolutionLogo,
            playPauseIndicator,
            back,
            centerControls,
            error,
            loading,
            nowPlaying,
            overlay,
            skipMarker,
            thumbnail,
            timeBar,
            topBar,
            watermarkImage,
            watermarkLabel,
            bottomView,
            pauseAd
        )
    }
}

package com.alletec.doris.ui.view.components.mobile

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.media3.ui.AspectRatioFrameLayout
import com.alletec.doris.ui.view.components.mobile.ads.BaseSkipAdComponent
import com.alletec.doris.ui.view.components.mobile.cast.BaseCastButtonComponent
import com.alletec.doris.ui.view.components.mobile.cast.base.BaseCastStateComponent
import com.alletec.doris.ui.view.components.mobile.close.base.BaseCloseButtonComponent
import com.alletec.doris.ui.view.components.mobile.countdown.BaseCountdownComponent
import com.alletec.doris.ui.view.components.mobile.expand.MobileExpandButtonComponent
import com.alletec.doris.ui.view.components.mobile.externaloverlay.base.BaseExternalOverlayComponent
import com.alletec.doris.ui.view.components.mobile.livetext.BaseLiveTextComponent
import com.alletec.doris.ui.view.components.mobile.metadata.BaseTitleComponent
import com.alletec.doris.ui.view.components.mobile.nerdstats.base.BaseNerdStatsComponent
import com.alletec.doris.ui.view.components.mobile.playlist.base.BasePlaylistComponent
import com.alletec.doris.ui.view.components.mobile.progress.BaseAdProgressComponent
import com.alletec.doris.ui.view.components.mobile.progress.BaseProgressComponent
import com.alletec.doris.ui.view.components.mobile.restart.base.BaseRestartControlsComponent
import com.alletec.doris.ui.view.components.mobile.screencontrol.base.BaseScreenControlsComponent
import com.alletec.doris.ui.view.components.mobile.waveicon.MobileAudioWaveComponent
import com.alletec.doris.ui.view.components.shared.audio.base.BaseAudioBackgroundDimComponent
import com.alletec.doris.ui.view.components.shared.audio.base.BaseAudioLabelComponent
import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.components.shared.controls.base.BasePlaybackControlsComponent
import com.alletec.doris.ui.view.components.shared.dim.base.BaseDimOverlayComponent
import com.alletec.doris.ui.view.components.shared.error.base.BaseErrorOverlayComponent
import com.alletec.doris.ui.view.components.shared.loading.base.BaseLoadingComponent
import com.alletec.doris.ui.view.components.shared.nowplaying.base.BaseNowPlayingComponent
import com.alletec.doris.ui.view.components.shared.pausead.base.BasePauseAdComponent
import com.alletec.doris.ui.view.components.shared.skipmarker.base.BaseSkipMarkerComponent
import com.alletec.doris.ui.view.components.shared.thumbnail.base.BaseContentThumbnailComponent
import com.alletec.doris.ui.view.components.shared.timebar.base.TimeBarComponent
import com.alletec.doris.ui.view.components.shared.topbar.base.BaseTopBarComponent
import com.alletec.doris.ui.view.components.shared.watermark.base.BaseWatermarkComponent
import com.alletec.doris.ui.view.host.BasePlayerViewComponents
import com.alletec.doris.ui.view.overlay.base.BaseOverlay
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * Every component a mobile layout may have. Each starts as its EMPTY stand-in (no view), so a
 * layout sets only the components it builds and the controller can call all of them.
 */
abstract class MobilePlayerViewComponents(
    rootView: CoordinatorLayout,
    parentView: ConstraintLayout,
    contentView: AspectRatioFrameLayout,
    viewModel: DorisViewModel,
    adOverlayFrameLayout: ViewGroup?,
    protected val baseOverlay: BaseOverlay?,
) : BasePlayerViewComponents(rootView, parentView, contentView, viewModel, adOverlayFrameLayout) {

    /**
     * adControls and controls share one type but are separate slots. Both start from
     * BasePlaybackControlsComponent.EMPTY, so a layout must set each one it builds.
     */
    var adControls: BasePlaybackControlsComponent<*> = BasePlaybackControlsComponent.EMPTY
    var audioBackground: BaseAudioBackgroundDimComponent<*> = BaseAudioBackgroundDimComponent.EMPTY
    var audioLabel: BaseAudioLabelComponent<*> = BaseAudioLabelComponent.EMPTY
    var audioWaveIcon: MobileAudioWaveComponent = MobileAudioWaveComponent.EMPTY
    var castState: BaseCastStateComponent<*> = BaseCastStateComponent.EMPTY
    /**
     * Typed as a plain BaseComponent with its own EmptyComponent, created per instance, rather
     * than a typed EMPTY constant; overlay and simpleDurationText work the same way.
     */
    var channelLogo: BaseComponent<*> = EmptyComponent()
    var close: BaseCloseButtonComponent<*> = BaseCloseButtonComponent.EMPTY
    var controls: BasePlaybackControlsComponent<*> = BasePlaybackControlsComponent.EMPTY
    var countdown: BaseCountdownComponent<*> = BaseCountdownComponent.EMPTY
    var dim: BaseDimOverlayComponent<*> = BaseDimOverlayComponent.EMPTY
    var error: BaseErrorOverlayComponent<*> = BaseErrorOverlayComponent.EMPTY
    var externalOverlay: BaseExternalOverlayComponent<*> = BaseExternalOverlayComponent.EMPTY
    var loading: BaseLoadingComponent<*> = BaseLoadingComponent.EMPTY
    var miniBarTitle: BaseTitleComponent<*> = BaseTitleComponent.EMPTY
    var nerdStats: BaseNerdStatsComponent<*> = BaseNerdStatsComponent.EMPTY
    var nowPlaying: BaseNowPlayingComponent<*> = BaseNowPlayingComponent.EMPTY
    var overlay: BaseComponent<*> = EmptyComponent()
    var pauseAd: BasePauseAdComponent<*> = BasePauseAdComponent.EMPTY
    var playlist: BasePlaylistComponent<*> = BasePlaylistComponent.EMPTY
    var restartControls: BaseRestartControlsComponent<*> = BaseRestartControlsComponent.EMPTY
    var screenControls: BaseScreenControlsComponent<*> = BaseScreenControlsComponent.EMPTY
    var simpleAdProgress: BaseAdProgressComponent<*> = BaseAdProgressComponent.EMPTY
    var simpleCastButton: BaseCastButtonComponent<*> = BaseCastButtonComponent.EMPTY
    var simpleDurationText: BaseComponent<*> = EmptyComponent()
    var simpleExpand: MobileExpandButtonComponent = MobileExpandButtonComponent.EMPTY
    var simpleLiveText: BaseLiveTextComponent<*> = BaseLiveTextComponent.EMPTY
    var simpleProgress: BaseProgressComponent<*> = BaseProgressComponent.EMPTY
    var skipAd: BaseSkipAdComponent<*> = BaseSkipAdComponent.EMPTY
    var skipMarker: BaseSkipMarkerComponent<*> = BaseSkipMarkerComponent.EMPTY
    var thumbnail: BaseContentThumbnailComponent<*> = BaseContentThumbnailComponent.EMPTY
    /**
     * An EmptyTimeBar made per instance, not a shared constant.
     */
    var timeBar: TimeBarComponent<*> = EmptyTimeBar()
    var topBar: BaseTopBarComponent<*> = BaseTopBarComponent.EMPTY
    var watermarkImage: BaseWatermarkComponent<*> = BaseWatermarkComponent.EMPTY
    var watermarkLabel: BaseWatermarkComponent<*> = BaseWatermarkComponent.EMPTY

    /** The containers of the top and bottom bars, where the layout has them. */
    var topBarContainer: ViewGroup? = null
    var bottomBarContainer: ViewGroup? = null

    override val components: List<BaseComponent<*>>
        get() = listOfNotNull(
            adControls, audioBackground, audioLabel, audioWaveIcon, castState, channelLogo, close,
            controls, countdown, dim, error, externalOverlay, loading, miniBarTitle, nerdStats,
            nowPlaying, overlay, pauseAd, playlist, restartControls, screenControls,
            simpleAdProgress, simpleCastButton, simpleDurationText, simpleExpand, simpleLiveText,
            simpleProgress, skipAd, skipMarker, thumbnail, timeBar, topBar, watermarkImage,
            watermarkLabel,
        )

    /**
     * Does nothing here; a layout overrides it when it must react to a new playlist view model.
     */
    open fun onPlaylistViewModelChanged() {}

    /**
     * A BaseComponent given a null view. Being private, only this class creates them.
     */
    private class EmptyComponent : BaseComponent<BaseView>(null)

    private class EmptyTimeBar : TimeBarComponent<BaseView>(null)
}

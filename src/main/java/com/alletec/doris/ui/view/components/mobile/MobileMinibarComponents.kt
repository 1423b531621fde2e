/*
 * Builds the compact minibar layout of the mobile player. Each init step creates a view, wraps it
 * in a component stored in a field inherited from MobilePlayerViewComponents, and adds it to
 * parentView with ConstraintLayout params. The background and time bar are the exceptions: they go
 * into rootView directly beneath parentView. Because ConstraintLayout draws later children on top,
 * the order in init is also the stacking order, so the loading indicator sits above everything
 * else. Most end-aligned views share a PROGRESS_BAR_HEIGHT_DP bottom margin so that they stay
 * clear of the bottom strip.
 */
package com.alletec.doris.ui.view.components.mobile

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.media3.ui.AspectRatioFrameLayout
import com.alletec.doris.ui.view.components.mobile.ads.MinibarAdPlaybackControlsView
import com.alletec.doris.ui.view.components.mobile.ads.MobileAdPlaybackControlsComponent
import com.alletec.doris.ui.view.components.mobile.ads.MobileSkipAdComponent
import com.alletec.doris.ui.view.components.mobile.ads.MobileSkipAdView
import com.alletec.doris.ui.view.components.mobile.cast.MobileCastStateComponent
import com.alletec.doris.ui.view.components.mobile.cast.MobileCastStateView
import com.alletec.doris.ui.view.components.mobile.close.MinibarCloseButtonView
import com.alletec.doris.ui.view.components.mobile.close.MobileCloseButtonComponent
import com.alletec.doris.ui.view.components.mobile.controls.MinibarPlaybackControlsView
import com.alletec.doris.ui.view.components.mobile.controls.MobilePlaybackControlsComponent
import com.alletec.doris.ui.view.components.mobile.error.MinibarErrorOverlayView
import com.alletec.doris.ui.view.components.mobile.error.MobileErrorOverlayComponent
import com.alletec.doris.ui.view.components.mobile.livetext.MinibarLiveTextComponent
import com.alletec.doris.ui.view.components.mobile.livetext.MinibarLiveTextView
import com.alletec.doris.ui.view.components.mobile.metadata.MinibarMetadataInfoView
import com.alletec.doris.ui.view.components.mobile.metadata.MobileTitleComponent
import com.alletec.doris.ui.view.components.mobile.progress.MobileAdProgressComponent
import com.alletec.doris.ui.view.components.mobile.progress.MobileAdProgressView
import com.alletec.doris.ui.view.components.mobile.restart.MinibarRestartControlsView
import com.alletec.doris.ui.view.components.mobile.restart.MobileRestartControlsComponent
import com.alletec.doris.ui.view.components.mobile.timebar.MinibarTimeBarComponent
import com.alletec.doris.ui.view.components.mobile.timebar.MinibarTimeBarView
import com.alletec.doris.ui.view.components.mobile.waveicon.MobileAudioWaveComponent
import com.alletec.doris.ui.view.components.shared.loading.LoadingComponent
import com.alletec.doris.ui.view.components.shared.loading.LoadingView
import com.alletec.doris.ui.view.overlay.base.BaseOverlay
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.TouchDelegateComposite
import com.alletec.doris.utils.dpToPx

/**
 * Forwards its arguments to MobilePlayerViewComponents, where viewModel moves to fourth position
 * ahead of the two nullable ad and overlay arguments.
 */
internal class MobileMinibarComponents(
    rootView: CoordinatorLayout,
    parentView: ConstraintLayout,
    contentView: AspectRatioFrameLayout,
    adOverlayFrameLayout: ViewGroup?,
    baseOverlay: BaseOverlay?,
    viewModel: DorisViewModel,
) : MobilePlayerViewComponents(rootView, parentView, contentView, viewModel, adOverlayFrameLayout, baseOverlay) {

    /**
     * The order matters. initBackground must run before initTimeBar so that the time bar lands
     * between the background and parentView. Each later step adds its view on top of the ones
     * before it, so loading ends up drawn above error, error above restart, and so on.
     */
    init {
        initBackground()
        initTimeBar()
        initPlaybackControls()
        initCloseButton()
        initMetadataInfo()
        initSimpleLiveText()
        initSimpleAdProgress()
        initSimpleAdPlaybackControls()
        initSimpleSkipAd()
        initRestartButton()
        initError()
        initLoading()
    }

    /**
     * The close button sits at the start edge at full height. Its end padding of 8 dp and bottom
     * padding of 2 dp match the spacing used by the other minibar views.
     */
    private fun initCloseButton() {
        val closeView = MinibarCloseButtonView(parentView, viewModel).apply {
            layoutDirection = activeLayoutDirection
            gravity = Gravity.CENTER_VERTICAL
            setPaddingRelative(0, 0, dpToPx(PADDING_DP), dpToPx(PROGRESS_BAR_HEIGHT_DP))
        }

        close = MobileCloseButtonComponent(closeView)

        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT,
        ).apply {
            startToStart = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
        }

        parentView.addView(closeView, layoutParams)
        // Enlarges the tappable area of the inner close button through TouchDelegateComposite,
        // passing 48. This runs only after closeView has been added to parentView.
        TouchDelegateComposite.increaseHitArea(48, closeView.closeButton)
    }

    private fun initBackground() {
        // Inserted just below the parent view so it sits behind the minibar content
        val indexOfChild = rootView.indexOfChild(parentView)
        // A plain colour view with no component. Nothing keeps a reference to it after init.
        val background = View(parentView.context).apply {
            setBackgroundColor(Color.parseColor("#1E1E1E"))
        }

        // MATCH_PARENT in both directions makes the background cover the full rootView behind the
        // minibar.
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        rootView.addView(background, indexOfChild, params)
    }

    /**
     * The time bar is added to rootView rather than parentView.
     */
    private fun initTimeBar() {
        val bar = MinibarTimeBarView(parentView, viewModel)

        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT,
        ).apply {
            bottomToBottom = LayoutParams.PARENT_ID
        }

        timeBar = MinibarTimeBarComponent(bar)

        // The index is read again here because initBackground has already shifted parentView up by
        // one. Inserting at the new index places the bar above the background and below
        // parentView: background, bar, parentView.
        val indexOfChild = rootView.indexOfChild(parentView)
        rootView.addView(bar, indexOfChild, layoutParams)
    }

    /**
     * Hosts the title, audio wave and cast-state views, and exposes each through its own
     * component.
     */
    private fun initMetadataInfo() {
        val metadataView = MinibarMetadataInfoView(parentView, viewModel).apply {
            visibility = View.VISIBLE
            gravity = Gravity.CENTER_VERTICAL
            layoutDirection = activeLayoutDirection
        }

        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
        ).apply {
            // Worked out as 36 + 8 = 44 dp at the start and 112 + 8 = 120 dp at the end, using the
            // close-area and controls-width constants, plus 2 dp at the bottom.
            marginStart = metadataView.dpToPx(METADATA_START_MARGIN_DP + PADDING_DP)
            marginEnd = metadataView.dpToPx(CONTROLS_WIDTH_DP + PADDING_DP)
            bottomMargin = metadataView.dpToPx(PROGRESS_BAR_HEIGHT_DP)
        }

        miniBarTitle = MobileTitleComponent(metadataView.titleView)
        audioWaveIcon = MobileAudioWaveComponent(metadataView.audioWaveView)
        // The cast throws ClassCastException if castStateView is not a MobileCastStateView.
        castState = MobileCastStateComponent(metadataView.castStateView as MobileCastStateView)

        parentView.addView(metadataView, layoutParams)
    }

    /**
     * Live text is pinned to the end edge and centred vertically between top and bottom, with an 8
     * dp end margin.
     */
    private fun initSimpleLiveText() {
        val liveTextView = MinibarLiveTextView(parentView, viewModel).apply {
            layoutDirection = activeLayoutDirection
            gravity = Gravity.CENTER_VERTICAL
            setPaddingRelative(PADDING_DP, 0, 0, 0)
        }

        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT,
        ).apply {
            topToTop = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            marginEnd = liveTextView.dpToPx(PADDING_DP)
            bottomMargin = liveTextView.dpToPx(PROGRESS_BAR_HEIGHT_DP)
        }

        simpleLiveText = MinibarLiveTextComponent(liveTextView)

        parentView.addView(liveTextView, layoutParams)
    }

    /**
     * The view spans the whole parent, but Gravity.END pulls its content to the end edge.
     */
    private fun initPlaybackControls() {
        val playbackControlsView = MinibarPlaybackControlsView(parentView, viewModel).apply {
            layoutDirection = activeLayoutDirection
            gravity = Gravity.END
        }

        controls = MobilePlaybackControlsComponent(playbackControlsView)

        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
        ).apply {
            topToTop = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            // The 2 dp bottom margin, PROGRESS_BAR_HEIGHT_DP, keeps the controls above the strip
            // at the bottom.
            bottomMargin = playbackControlsView.dpToPx(PROGRESS_BAR_HEIGHT_DP)
        }

        parentView.addView(playbackControlsView, layoutParams)
    }

    /**
     * Unlike its siblings, the ad progress view has no bottom margin, so it reaches the very
     * bottom edge of parentView.
     */
    private fun initSimpleAdProgress() {
        val adProgressView = MobileAdProgressView(parentView, viewModel)

        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
        ).apply {
            bottomToBottom = LayoutParams.PARENT_ID
        }

        simpleAdProgress = MobileAdProgressComponent(adProgressView)

        parentView.addView(adProgressView, params)
    }

    /**
     * The ad playback controls are end-aligned like the regular controls. They are added after
     * them, so they draw on top.
     */
    private fun initSimpleAdPlaybackControls() {
        val adPlaybackControlsView = MinibarAdPlaybackControlsView(parentView, viewModel).apply {
            layoutDirection = activeLayoutDirection
        }

        val adPlaybackControlsViewParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT,
        ).apply {
            topToTop = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            bottomMargin = adPlaybackControlsView.dpToPx(PROGRESS_BAR_HEIGHT_DP)
        }

        adControls = MobileAdPlaybackControlsComponent(adPlaybackControlsView)

        parentView.addView(adPlaybackControlsView, adPlaybackControlsViewParams)
    }

    /**
     * The skip-ad view is also end-aligned, in the same region as the ad playback controls.
     */
    private fun initSimpleSkipAd() {
        val skipAdView = MobileSkipAdView(parentView, viewModel).apply {
            layoutDirection = activeLayoutDirection
        }

        val skipAdViewParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT,
        ).apply {
            topToTop = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            // The 50 dp end margin shifts skip-ad inward from the end edge.
            marginEnd = skipAdView.dpToPx(50)
            bottomMargin = skipAdView.dpToPx(PROGRESS_BAR_HEIGHT_DP)
        }

        skipAd = MobileSkipAdComponent(skipAdView)

        parentView.addView(skipAdView, skipAdViewParams)
    }

    /**
     * Restart controls use the same end, top and bottom constraints and 2 dp bottom margin as the
     * ad controls. They are added after them, so they are drawn above.
     */
    private fun initRestartButton() {
        val restartControlsView = MinibarRestartControlsView(parentView, viewModel).apply {
            layoutDirection = activeLayoutDirection
        }

        val restartControlsViewParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT,
        ).apply {
            topToTop = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            bottomMargin = restartControlsView.dpToPx(PROGRESS_BAR_HEIGHT_DP)
        }

        restartControls = MobileRestartControlsComponent(restartControlsView)

        parentView.addView(restartControlsView, restartControlsViewParams)
    }

    /**
     * The error overlay is added second to last, so it covers the controls that share its
     * end-aligned slot. Only the loading view is drawn above it.
     */
    private fun initError() {
        val errorOverlayView = MinibarErrorOverlayView(parentView, viewModel).apply {
            layoutDirection = activeLayoutDirection
        }

        val errorOverlayViewParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT,
        ).apply {
            topToTop = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            bottomMargin = errorOverlayView.dpToPx(PROGRESS_BAR_HEIGHT_DP)
        }

        error = MobileErrorOverlayComponent(errorOverlayView)

        parentView.addView(errorOverlayView, errorOverlayViewParams)
    }

    /**
     * The loading view is a 32 dp square, centred vertically at the end edge, with an 8 dp end
     * margin.
     */
    private fun initLoading() {
        val loadingView = LoadingView(parentView, viewModel).apply {
            layoutDirection = activeLayoutDirection
        }

        val size = loadingView.dpToPx(32f)
        val loadingViewParams = LayoutParams(size, size).apply {
            endToEnd = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            marginEnd = loadingView.dpToPx(PADDING_DP)
            bottomMargin = loadingView.dpToPx(PROGRESS_BAR_HEIGHT_DP)
        }

        // This is the last view added to parentView, so the loading indicator is drawn above every
        // other minibar view.
        loading = LoadingComponent(loadingView)

        parentView.addView(loadingView, loadingViewParams)
    }

    /**
     * All values are in dp. Each use converts them to pixels with dpToPx.
     */
    companion object {
        private const val CONTROLS_WIDTH_DP = 112
        private const val AD_CONTROLS_WIDTH_DP = 42
        /**
         * This value is reused as the bottom margin or padding of most views, so they stop just
         * above the bottom strip.
         */
        private const val PROGRESS_BAR_HEIGHT_DP = 2
        private const val PADDING_DP = 8
        private const val METADATA_START_MARGIN_DP = 36
    }
}

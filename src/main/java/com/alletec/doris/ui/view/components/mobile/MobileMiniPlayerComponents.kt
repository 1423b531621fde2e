/*
 * Assembles the mini player's on-screen layer over the video. Each private init method builds one
 * view bound to the shared viewModel, wraps it in its component, stores that component in a field
 * inherited from MobilePlayerViewComponents, and attaches the view with its own layout params.
 * Nearly every view goes into parentView, a ConstraintLayout, and is placed by constraints to its
 * edges; only the two watermark views go into rootView. Because addView without an index appends,
 * the call order in the init block sets the stacking order in parentView, with later views drawn
 * above earlier ones.
 */
package com.alletec.doris.ui.view.components.mobile

import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.media3.ui.AspectRatioFrameLayout

import com.alletec.doris.ui.view.components.mobile.ads.MiniPlayerAdPlaybackControlsView
import com.alletec.doris.ui.view.components.mobile.ads.MobileAdPlaybackControlsComponent
import com.alletec.doris.ui.view.components.mobile.cast.MiniPlayerCastStateView
import com.alletec.doris.ui.view.components.mobile.cast.MobileCastStateComponent
import com.alletec.doris.ui.view.components.mobile.close.MiniPlayerCloseButtonView
import com.alletec.doris.ui.view.components.mobile.close.MobileCloseButtonComponent
import com.alletec.doris.ui.view.components.mobile.controls.MiniPlayerPlaybackControlsView
import com.alletec.doris.ui.view.components.mobile.controls.MobilePlaybackControlsComponent
import com.alletec.doris.ui.view.components.mobile.countdown.CountdownView
import com.alletec.doris.ui.view.components.mobile.countdown.MobileCountdownComponent
import com.alletec.doris.ui.view.components.mobile.error.MiniPlayerErrorOverlayView
import com.alletec.doris.ui.view.components.mobile.error.MobileErrorOverlayComponent
import com.alletec.doris.ui.view.components.mobile.expand.MobileExpandButtonComponent
import com.alletec.doris.ui.view.components.mobile.expand.MobileExpandButtonView
import com.alletec.doris.ui.view.components.mobile.livetext.MobileLiveTextComponent
import com.alletec.doris.ui.view.components.mobile.livetext.MobileLiveTextView
import com.alletec.doris.ui.view.components.mobile.overlay.MobileControlsOverlayComponent
import com.alletec.doris.ui.view.components.mobile.overlay.MobileControlsOverlayView
import com.alletec.doris.ui.view.components.mobile.progress.MobileAdProgressComponent
import com.alletec.doris.ui.view.components.mobile.progress.MobileAdProgressView
import com.alletec.doris.ui.view.components.mobile.progress.MobileProgressComponent
import com.alletec.doris.ui.view.components.mobile.progress.MobileProgressView
import com.alletec.doris.ui.view.components.mobile.restart.MiniPlayerRestartControlsView
import com.alletec.doris.ui.view.components.mobile.restart.MobileRestartControlsComponent
import com.alletec.doris.ui.view.components.shared.loading.LoadingComponent
import com.alletec.doris.ui.view.components.shared.loading.LoadingView
import com.alletec.doris.ui.view.components.shared.pausead.PauseAdComponent
import com.alletec.doris.ui.view.components.shared.pausead.PauseAdView
import com.alletec.doris.ui.view.components.shared.watermark.CompactWatermarkImageView
import com.alletec.doris.ui.view.components.shared.watermark.CompactWatermarkLabelView
import com.alletec.doris.ui.view.components.shared.watermark.WatermarkImageComponent
import com.alletec.doris.ui.view.components.shared.watermark.WatermarkLabelComponent
import com.alletec.doris.ui.view.overlay.base.BaseOverlay
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx

/**
 * Hands the same containers and viewModel to MobilePlayerViewComponents, whose constructor takes
 * viewModel before the two nullable arguments, so the parameter order differs between the two.
 * adOverlayFrameLayout and baseOverlay are only forwarded here and may be null.
 */
class MobileMiniPlayerComponents(
    rootView: CoordinatorLayout,
    parentView: ConstraintLayout,
    contentView: AspectRatioFrameLayout,
    adOverlayFrameLayout: ViewGroup?,
    baseOverlay: BaseOverlay?,
    viewModel: DorisViewModel,
) : MobilePlayerViewComponents(rootView, parentView, contentView, viewModel, adOverlayFrameLayout, baseOverlay) {

    /**
     * Runs after the superclass constructor, so the containers and viewModel are already set. The
     * order here is the draw order inside parentView: the pause ad is lowest and the cast state
     * highest. Moving a call changes which view covers another, and which one gets touches first,
     * since a ViewGroup offers touches to its top-most children first. The watermarks go into
     * rootView, so they are outside this ordering.
     */
    init {
        initPauseAd()
        initCountdown()
        initWatermarkImage()
        initWatermarkLabel()
        initSimpleProgress()
        initOverlay()
        initRestartButton()
        initError()
        initSimpleLiveText()
        initSimpleAdProgress()
        iniSimpleAdPlaybackControls()
        initPlaybackControls()
        initCloseButton()
        initExpandButton()
        initLoading()
        initCastState()
    }

    /**
     * Inserts the image watermark into rootView at index 1, directly above whatever child sits at
     * index 0; it also receives contentView. initWatermarkLabel runs next and inserts at index 1
     * too, which shifts this view to index 2, so the image ends up drawn above the label.
     */
    private fun initWatermarkImage() {
        val watermarkImageView = CompactWatermarkImageView(rootView, contentView, viewModel)
        val params = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.WRAP_CONTENT,
            CoordinatorLayout.LayoutParams.WRAP_CONTENT,
        )
        watermarkImage = WatermarkImageComponent(watermarkImageView)
        rootView.addView(watermarkImageView, 1, params)
    }

    /**
     * Added at rootView index 1 after the image watermark, so it lands just above index 0 and
     * below the image, which it pushes up one slot. Unlike the image view, it gets no contentView.
     */
    private fun initWatermarkLabel() {
        val watermarkLabelView = CompactWatermarkLabelView(rootView, viewModel)
        val params = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.WRAP_CONTENT,
            CoordinatorLayout.LayoutParams.WRAP_CONTENT,
        )
        watermarkLabel = WatermarkLabelComponent(watermarkLabelView)
        rootView.addView(watermarkLabelView, 1, params)
    }

    /**
     * Fills parentView in both directions. It is the second view added, so it lies above only the
     * pause ad and below everything else.
     */
    private fun initCountdown() {
        val countdownView = CountdownView(parentView, viewModel)
        val params = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.MATCH_PARENT,
            CoordinatorLayout.LayoutParams.MATCH_PARENT,
        )
        countdown = MobileCountdownComponent(countdownView)
        parentView.addView(countdownView, params)
    }

    /**
     * Full-size overlay that covers the countdown and progress views added before it. The restart
     * controls and every later view are drawn on top of it.
     */
    private fun initOverlay() {
        val overlayView = MobileControlsOverlayView(parentView, viewModel)
        overlay = MobileControlsOverlayComponent(overlayView)
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT,
        )
        parentView.addView(overlayView, params)
    }

    /**
     * Pins the button to the top-start corner, 4 dp in from each edge. Start resolves against
     * parentView's layout direction, so in a right-to-left layout the button sits at the
     * top-right. activeLayoutDirection on the view itself only affects how its own content is laid
     * out.
     */
    private fun initCloseButton() {
        val closeButtonView = MiniPlayerCloseButtonView(parentView, viewModel).apply {
            layoutDirection = activeLayoutDirection
        }
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            startToStart = ConstraintSet.PARENT_ID
            topToTop = ConstraintSet.PARENT_ID
            marginStart = closeButtonView.dpToPx(4f)
            topMargin = closeButtonView.dpToPx(4f)
        }
        close = MobileCloseButtonComponent(closeButtonView)
        parentView.addView(closeButtonView, params)
    }

    /**
     * Mirrors the close button at the top-end corner with the same 4 dp margins, so the two always
     * sit at opposite top corners. The component is stored in simpleExpand.
     */
    private fun initExpandButton() {
        val expandButtonView = MobileExpandButtonView(parentView, viewModel)
            .apply {
                layoutDirection = activeLayoutDirection
            }
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            endToEnd = ConstraintSet.PARENT_ID
            topToTop = ConstraintSet.PARENT_ID
            marginEnd = expandButtonView.dpToPx(4f)
            topMargin = expandButtonView.dpToPx(4f)
        }
        simpleExpand = MobileExpandButtonComponent(expandButtonView)
        parentView.addView(expandButtonView, params)
    }

    /**
     * Full-size and added after both ad views, so it is drawn above them. The close and expand
     * buttons, the loading view and the cast state are drawn above it.
     */
    private fun initPlaybackControls() {
        val playbackControlsView = MiniPlayerPlaybackControlsView(parentView, viewModel)
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT,
        )
        controls = MobilePlaybackControlsComponent(playbackControlsView)
        parentView.addView(playbackControlsView, params)
    }

    /**
     * Spans the full width, takes its height from its content and is tied only to the bottom edge,
     * so it hugs the bottom of the player. It is the third view in parentView.
     */
    private fun initSimpleProgress() {
        val progressView = MobileProgressView(parentView, viewModel)
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            bottomToBottom = ConstraintSet.PARENT_ID
        }
        simpleProgress = MobileProgressComponent(progressView)
        parentView.addView(progressView, params)
    }

    /**
     * Gives 4 dp of padding on every side and forces left-to-right so its content keeps the same
     * order in any locale. Its end constraint still follows parentView's direction, placing it in
     * the bottom-end corner 2 dp above the edge and above the progress bar that shares that edge.
     */
    private fun initSimpleLiveText() {
        val liveTextView = MobileLiveTextView(parentView, viewModel) .apply {
            setPadding(dpToPx(4f), dpToPx(4f), dpToPx(4f), dpToPx(4f))
            layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            endToEnd = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
            bottomMargin = liveTextView.dpToPx(2f)
        }
        simpleLiveText = MobileLiveTextComponent(liveTextView)
        parentView.addView(liveTextView, params)
    }

    /**
     * Turns on the skip and ad countdown flags on the view before it is attached. The view is
     * sized to fill the parent.
     */
    private fun initSimpleAdProgress() {
        val adProgressView = MobileAdProgressView(parentView, viewModel).apply {
            hasSkip = true
            hasAdCountDown = true
        }
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT,
        ).apply {
            bottomToBottom = ConstraintSet.PARENT_ID
        }
        simpleAdProgress = MobileAdProgressComponent(adProgressView)
        parentView.addView(adProgressView, params)
    }

    /**
     * Wraps its content and is tied to all four parent edges. With the default bias of 0.5,
     * ConstraintLayout centres it on both axes.
     */
    private fun iniSimpleAdPlaybackControls() {
        val adPlaybackControls = MiniPlayerAdPlaybackControlsView(parentView, viewModel)
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            startToStart = ConstraintSet.PARENT_ID
            topToTop = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
        }
        adControls = MobileAdPlaybackControlsComponent(adPlaybackControls)
        parentView.addView(adPlaybackControls, params)
    }

    /**
     * Full-size, with constraints to all four edges. It is added after the overlay, so it is drawn
     * above the tap overlay.
     */
    private fun initRestartButton() {
        val restartButtonView = MiniPlayerRestartControlsView(parentView, viewModel)
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT,
        ).apply {
            startToStart = ConstraintSet.PARENT_ID
            topToTop = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
        }
        restartControls = MobileRestartControlsComponent(restartButtonView)
        parentView.addView(restartButtonView, params)
    }

    /**
     * Full-size error overlay added right after the restart controls, so it covers them. The live
     * text, both ad views, the playback controls and the later views are drawn above it.
     */
    private fun initError() {
        val errorView = MiniPlayerErrorOverlayView(parentView, viewModel)
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT,
        )
        error = MobileErrorOverlayComponent(errorView)
        parentView.addView(errorView, params)
    }

    /**
     * A 32 dp square constrained to all four edges, so it stays centred whatever the player size.
     * It is added after the controls, so the spinner stays visible over them.
     */
    private fun initLoading() {
        val loadingView = LoadingView(parentView, viewModel)
        val size = loadingView.dpToPx(32f)
        val params = ConstraintLayout.LayoutParams(
            size,
            size,
        ).apply {
            startToStart = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID
            topToTop = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
        }
        loading = LoadingComponent(loadingView)
        parentView.addView(loadingView, params)
    }

    /**
     * Added last, so it is the top-most child of parentView. It wraps its content and is centred
     * by its four edge constraints.
     */
    private fun initCastState() {
        val castStateView = MiniPlayerCastStateView(parentView, viewModel)
        castState = MobileCastStateComponent(castStateView)
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            topToTop = ConstraintSet.PARENT_ID
            startToStart = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
        }
        parentView.addView(castStateView, params)
    }

    /**
     * Called first in init, so it is the bottom-most child of parentView, beneath every control.
     * It fills the parent on both axes.
     */
    private fun initPauseAd() {
        val pauseAdView = PauseAdView(
            parentView,
            viewModel,
        )
        pauseAd = PauseAdComponent(pauseAdView)
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT,
        ).apply {
            startToStart = ConstraintSet.PARENT_ID
            topToTop = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
        }
        parentView.addView(pauseAdView, params)
    }
}

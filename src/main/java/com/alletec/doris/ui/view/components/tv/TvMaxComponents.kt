package com.alletec.doris.ui.view.components.tv

import android.animation.ValueAnimator
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.media3.ui.AspectRatioFrameLayout
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.audio.AudioBackgroundDimComponent
import com.alletec.doris.ui.view.components.shared.audio.AudioBackgroundDimView
import com.alletec.doris.ui.view.components.shared.audio.AudioLabelComponent
import com.alletec.doris.ui.view.components.shared.audio.AudioLabelView
import com.alletec.doris.ui.view.components.shared.channellogo.ChannelLogoComponent
import com.alletec.doris.ui.view.components.shared.channellogo.ChannelLogoView
import com.alletec.doris.ui.view.components.shared.loading.LoadingComponent
import com.alletec.doris.ui.view.components.shared.loading.LoadingView
import com.alletec.doris.ui.view.components.shared.nowplaying.NowPlayingComponent
import com.alletec.doris.ui.view.components.shared.overlay.ControlsOverlayComponent
import com.alletec.doris.ui.view.components.shared.overlay.ControlsOverlayView
import com.alletec.doris.ui.view.components.shared.pausead.PauseAdComponent
import com.alletec.doris.ui.view.components.shared.pausead.PauseAdView
import com.alletec.doris.ui.view.components.shared.playpause.PlayPauseIndicatorComponent
import com.alletec.doris.ui.view.components.shared.playpause.PlayPauseIndicatorView
import com.alletec.doris.ui.view.components.shared.resolution.ResolutionLogoComponent
import com.alletec.doris.ui.view.components.shared.resolution.ResolutionLogoView
import com.alletec.doris.ui.view.components.shared.skipmarker.SkipMarkerComponent
import com.alletec.doris.ui.view.components.shared.thumbnail.ContentThumbnailComponent
import com.alletec.doris.ui.view.components.shared.thumbnail.ContentThumbnailView
import com.alletec.doris.ui.view.components.shared.watermark.WatermarkImageComponent
import com.alletec.doris.ui.view.components.shared.watermark.WatermarkImageView
import com.alletec.doris.ui.view.components.tv.controls.TvForwardRewindIndicatorComponent
import com.alletec.doris.ui.view.components.tv.controls.TvForwardRewindIndicatorView
import com.alletec.doris.ui.view.components.tv.nowplaying.TvNowPlayingView
import com.alletec.doris.ui.view.components.tv.playlist.TvBottomView
import com.alletec.doris.ui.view.components.tv.playlist.TvBottomViewComponent
import com.alletec.doris.ui.view.components.tv.skipmarker.TvSkipMarkerView
import com.alletec.doris.ui.view.components.tv.timebar.TvTimeBarComponent
import com.alletec.doris.ui.view.components.tv.timebar.TvTimeBarView
import com.alletec.doris.ui.view.components.tv.topbar.TvTopBarComponent
import com.alletec.doris.ui.view.components.tv.topbar.TvTopBarView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.ScreenUtils

/**
 * TV Max components, laid out with guidelines inside a full-size ConstraintLayout host.
 *
 * A horizontal seekbar guideline anchors the time bar (above it) and the bottom view (below it);
 * it is animated upwards while the bottom view has focus.
 */
internal class TvMaxComponents(
    rootView: CoordinatorLayout,
    parentView: ConstraintLayout,
    contentView: AspectRatioFrameLayout,
    viewModel: DorisViewModel,
    adOverlayFrameLayout: ViewGroup?,
    private val slideUpView: ViewGroup?
) : TvPlayerViewComponents(rootView, parentView, contentView, viewModel, adOverlayFrameLayout) {

    private companion object {
        // Set to true to show guideline overlay views for debugging positions
        private const val DEBUG_UI = false
    }

    // --- GUIDELINES ---
    private var originalSeekbarGuideEnd = 0 // The resting position (114dp)
    private var seekbarGuideline: Guideline? = null
    private var horizontalTopGuideline: Guideline? = null
    private var startVerticalGuideline: Guideline? = null
    private var endVerticalGuideline: Guideline? = null
    private var vertical60Guideline: Guideline? = null
    private var seekbarGuidelineAnimator: ValueAnimator? = null

    private lateinit var seekbarGuideLineObserver: ViewTreeObserver.OnPreDrawListener

    /**
     * A ConstraintLayout covering the whole parent view. The guidelines and most components
     * are added to it and constrained against it.
     */
    private val guidelineHost: ConstraintLayout = ConstraintLayout(parentView.context).apply {
        id = View.generateViewId()
    }

    init {
        parentView.id = R.id.component_parent

        // Add guidelineHost to parentView covering the full parent view.
        // Fill via constraints to the parent.
        run {
            val lp = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            // Constraints to all four parent edges keep the host covering parentView, which is a
            // ConstraintLayout.
            lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            parentView.addView(guidelineHost, lp)
        }

        // Reposition the skip marker relative to the seekbar guideline before each draw
        seekbarGuideLineObserver = ViewTreeObserver.OnPreDrawListener {
            positionSkipMarker()
        }

        // The guidelines must exist before the components, which read their ids. A null guideline
        // yields -1, which ConstraintLayout treats as an unset constraint.
        addGuideLines()

        // While DEBUG_UI is false, no debug views are added and the layout is unaffected.
        if (DEBUG_UI) {
            addDebugLines()
        }

        // Children of guidelineHost draw in the order added, so the pause ad is lowest and the
        // bottom view is on top. The audio background is added before the audio label, so the
        // label draws above the dim.
        addPauseAd()
        addThumbnail()
        addOverlay()
        addAudioBackground()
        addAudioLabel()
        addPlayPauseIndicator()
        addForwardRewindIndicator()
        addLoading()
        addWatermark()
        addChannelLogo()
        addResolutionLogo()
        addNowPlaying()
        addTopBar()
        addTimeBar()
        addSkipMarker()
        addBottomView()
    }

    /** @suppress */
    private fun addGuideLines() {
        // #######################################################################################
        // #         Seekbar Guideline
        // #######################################################################################
        // This guideline sits 114dp from the bottom.

        seekbarGuideline = Guideline(parentView.context).apply {
            // Register the pre-draw observer only while the guideline is attached.
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                // Added on attach, because only then does the view have its window's
                // ViewTreeObserver.
                override fun onViewAttachedToWindow(v: View) {
                    v.viewTreeObserver.addOnPreDrawListener(seekbarGuideLineObserver)
                }

                // Removed on detach, so positionSkipMarker is not called for a window the
                // guideline has left.
                override fun onViewDetachedFromWindow(v: View) {
                    v.viewTreeObserver.removeOnPreDrawListener(seekbarGuideLineObserver)
                }
            })
        }
        seekbarGuideline?.id = R.id.guideline_seekbar
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Stored as the resting position that focus loss returns to. 114dp is 228px at a density
        // of 2.0.
        originalSeekbarGuideEnd = ScreenUtils.dpToPx(parentView.context, 114f)
        // guideEnd is measured up from the host's bottom edge, so larger values place the
        // guideline higher.
        params.guideEnd = originalSeekbarGuideEnd
        params.orientation = ConstraintLayout.LayoutParams.HORIZONTAL
        seekbarGuideline?.layoutParams = params
        guidelineHost.addView(seekbarGuideline)

        // #######################################################################################
        // #        Vertical Start Guideline # #######################################################################################
        // This guideline sits 45dp from the start of the parent view. This is used for
        // the Top Bar and Now Playing, and many other views.
        startVerticalGuideline = Guideline(parentView.context).apply {
            id = R.id.guideline_vertical_start
        }
        val gp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        )
        // 45dp is 90px at a density of 2.0. The end guideline below mirrors this from the opposite
        // edge.
        gp.guideBegin = ScreenUtils.dpToPx(parentView.context, 45f)
        gp.orientation = ConstraintLayout.LayoutParams.VERTICAL
        startVerticalGuideline?.layoutParams = gp
        guidelineHost.addView(startVerticalGuideline)

        // #######################################################################################
        // #        Vertical End Guideline # #######################################################################################
        // This guideline sits 45dp from the end of the parent view.
        endVerticalGuideline = Guideline(parentView.context).apply {
            id = R.id.guideline_vertical_end
        }
        val gp2 = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        )
        gp2.guideEnd = ScreenUtils.dpToPx(parentView.context, 45f)
        gp2.orientation = ConstraintLayout.LayoutParams.VERTICAL
        endVerticalGuideline?.layoutParams = gp2
        guidelineHost.addView(endVerticalGuideline)

        // #######################################################################################
        // #         Vertical 60 Guideline # #######################################################################################
        // This guideline sits at 60% of the parent view's width, measured from the start.
        vertical60Guideline = Guideline(parentView.context).apply {
            id = R.id.guideline_vertical_60
        }
        val gp3 = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        )
        // Tracks the host width. For example, on a 1920px-wide host it sits at 1152px from the
        // start.
        gp3.guidePercent = 0.60f
        gp3.orientation = ConstraintLayout.LayoutParams.VERTICAL
        vertical60Guideline?.layoutParams = gp3
        guidelineHost.addView(vertical60Guideline)

        // #######################################################################################
        // #        Horizontal top Guideline # #######################################################################################
        // This guideline sits 30dp from the top of the parent view.
        horizontalTopGuideline = Guideline(parentView.context).apply {
            id = R.id.guideline_horizontal_top
        }
        val hgp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        )
        hgp.guideBegin = ScreenUtils.dpToPx(parentView.context, 30f)
        hgp.orientation = ConstraintLayout.LayoutParams.HORIZONTAL
        horizontalTopGuideline?.layoutParams = hgp
        guidelineHost.addView(horizontalTopGuideline)
    }

    /** @suppress */
    private fun addDebugLines() {
        // Each debug line is constrained to a guideline by the guideline's fixed resource id.
        addDebugLine(R.id.guideline_seekbar, false)
        addDebugLine(R.id.guideline_vertical_start, true)
        addDebugLine(R.id.guideline_vertical_end, true)
        addDebugLine(R.id.guideline_vertical_60, true)
        addDebugLine(R.id.guideline_horizontal_top, false)
    }

    /** @suppress */
    private fun addDebugLine(startToStart: Int, isVertical: Boolean) {
        val view = View(parentView.context).apply {
            setBackgroundColor(Color.RED)
        }
        // 1px wide line along the given guideline
        val lp = ConstraintLayout.LayoutParams(
            if (isVertical) 1 else ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            if (!isVertical) 1 else ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        )
        if (isVertical) {
            // The parameter holds a guideline id. Vertical lines pin their start to it and
            // horizontal lines pin their top.
            lp.startToStart = startToStart
        } else {
            lp.topToTop = startToStart
        }
        view.layoutParams = lp
        guidelineHost.addView(view)
    }

    /** @suppress */
    private fun addTimeBar() {
        val tbView = TvTimeBarView(parentView, viewModel)
        tbView.id = R.id.component_time_bar
        timeBar = TvTimeBarComponent(tbView)
        // Sizing: match-constrained width, fixed 190dp height.
        // Constrained horizontally between the vertical guidelines (45dp each side), and
        // vertically so the TimeBarView's bottom sits on top of the seekbarGuideline.
        val lp = ConstraintLayout.LayoutParams(
            0, // match_constraint
            ScreenUtils.dpToPx(tbView.context, 190f) // static height
        )
        // -1 equals ConstraintLayout's unset value, so a missing guideline simply leaves that side
        // unconstrained.
        lp.endToStart = endVerticalGuideline?.id ?: -1 // end: endVerticalGuideline
        lp.startToStart = startVerticalGuideline?.id ?: -1 // start: startVerticalGuideline
        // The time bar's bottom is pinned to the guideline, so it moves with the guideline
        // animation.
        lp.bottomToTop = seekbarGuideline?.id ?: -1 // bottom: seekbarGuideline
        // Negative margin pulls the time bar 76dp below the guideline
        lp.bottomMargin = ScreenUtils.dpToPx(tbView.context, -76f)
        // With the -76dp margin and a 190dp height, the bar spans from 114dp above the guideline
        // to 76dp below it. At rest that puts its bottom 38dp from the screen bottom.
        guidelineHost.addView(tbView, lp)
    }

    /** @suppress */
    private fun addTopBar() {
        val topView = TvTopBarView(parentView, viewModel)
        topView.id = R.id.component_top_bar
        topBar = TvTopBarComponent(topView)
        // Sizing: wrap_content width and height.
        val lp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        // Horizontal: end aligned to the end guideline
        lp.endToEnd = endVerticalGuideline?.id ?: -1
        // Vertical: top aligned to the top guideline
        lp.topToTop = horizontalTopGuideline?.id ?: -1
        // Nudge the top bar up by 15dp and overlap to the end by 9dp.
        lp.topMargin = ScreenUtils.dpToPx(topView.context, -15f)
        lp.setMarginEnd(ScreenUtils.dpToPx(topView.context, -9f))
        guidelineHost.addView(topView, lp)
    }

    /** @suppress */
    private fun addNowPlaying() {
        val nowView = TvNowPlayingView(parentView, viewModel)
        nowView.id = R.id.component_now_playing
        nowPlaying = NowPlayingComponent(nowView)
        // Sizing: wrap_content width, wrap_content height.
        // Constrained above the guideline, left edge aligns to the start guideline, and its end
        // will not exceed 60% via the vertical60 guideline.
        val lp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        lp.startToStart = startVerticalGuideline?.id ?: -1 // start: start guideline
        lp.bottomToTop = seekbarGuideline?.id ?: -1 // bottom: seekbar guideline
        lp.endToEnd = vertical60Guideline?.id ?: -1 // end: 60% guideline
        // 6dp bottom and start margins
        lp.bottomMargin = ScreenUtils.dpToPx(nowView.context, 6f)
        lp.setMarginStart(ScreenUtils.dpToPx(nowView.context, 6f))
        // Align to the start and keep the width within the constraints.
        lp.horizontalBias = 0f
        // Keeps the wrap_content width from extending past the start and 60% guidelines. Without
        // it, long text would overflow the constraints.
        lp.constrainedWidth = true
        guidelineHost.addView(nowView, lp)
    }

    /** @suppress */
    private fun addChannelLogo() {
        val channelView = ChannelLogoView(parentView, viewModel)
        channelView.id = R.id.component_channel_logo
        channelLogo = ChannelLogoComponent(channelView)
        // Sizing: wrap_content x 50dp
        val lp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ScreenUtils.dpToPx(channelView.context, 50f)
        )
        // Horizontal: start at the vertical guideline (45dp from start)
        lp.startToStart = startVerticalGuideline?.id ?: -1 // start: Vertical guideline 45dp from start of parent view
        // Vertical: start at the horizontal guideline (30dp from top)
        lp.topToTop = horizontalTopGuideline?.id ?: -1 // top: horizontal top guideline, 30dp from top of parent view
        // Custom margin setting
        lp.setMarginStart(ScreenUtils.dpToPx(channelView.context, 8f))

        guidelineHost.addView(channelView, lp)
    }

    /** @suppress */
    private fun addResolutionLogo() {
        val resView = ResolutionLogoView(parentView, viewModel)
        resView.id = R.id.component_resolution_logo
        resolutionLogo = ResolutionLogoComponent(resView)
        // Sizing: wrap_content width and height
        val resParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        // Horizontal: start right after the channel logo's end edge
        resParams.startToEnd = R.id.component_channel_logo
        // Vertical: align with the horizontal top guideline
        resParams.topToTop = horizontalTopGuideline?.id ?: -1
        // 8dp start margin
        resParams.setMarginStart(ScreenUtils.dpToPx(resView.context, 8f))

        guidelineHost.addView(resView, resParams)
    }

    /** @suppress */
    private fun addOverlay() {
        // Controls overlay
        val overlayView = ControlsOverlayView(parentView, viewModel)
        overlayView.id = R.id.component_overlay
        overlay = ControlsOverlayComponent(overlayView)
        val ovLp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        ovLp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        ovLp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        ovLp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        ovLp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        guidelineHost.addView(overlayView, ovLp)
    }

    /** @suppress */
    private fun addPlayPauseIndicator() {
        val playPauseIndicatorView = PlayPauseIndicatorView(parentView, viewModel)
        playPauseIndicatorView.id = R.id.component_playback_play_pause_indicator
        playPauseIndicator = PlayPauseIndicatorComponent(playPauseIndicatorView)
        // Center horizontally and vertically
        val piLp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        piLp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        piLp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        piLp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        piLp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        guidelineHost.addView(playPauseIndicatorView, piLp)
    }

    /** @suppress */
    private fun addForwardRewindIndicator() {
        val frView = TvForwardRewindIndicatorView(parentView, viewModel)
        frView.id = R.id.component_forward_rewind_indicator
        forwardRewindIndicator = TvForwardRewindIndicatorComponent(frView)
        // Cover full parent area
        val frLp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        frLp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        frLp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        frLp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        frLp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        guidelineHost.addView(frView, frLp)
    }

    /** @suppress */
    private fun addLoading() {
        val loadingView = LoadingView(parentView, viewModel)
        loadingView.id = R.id.component_loading
        loading = LoadingComponent(loadingView)
        // Center and constrain to parent for reliable sizing
        val loadingLp = ConstraintLayout.LayoutParams(
            ScreenUtils.dpToPx(loadingView.context, 32f),
            ScreenUtils.dpToPx(loadingView.context, 32f)
        )
        loadingLp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        loadingLp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        loadingLp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        loadingLp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        guidelineHost.addView(loadingView, loadingLp)
    }

    /** @suppress */
    private fun addWatermark() {
        val watermarkView = WatermarkImageView(rootView, contentView, viewModel)
        watermarkView.id = R.id.component_watermark_image
        watermarkImage = WatermarkImageComponent(watermarkView)
        val wkLp = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.WRAP_CONTENT,
            CoordinatorLayout.LayoutParams.WRAP_CONTENT
        )
        // Inserted at index 1 of rootView. It draws above the child at index 0 and below any child
        // added later, such as the skip marker.
        rootView.addView(watermarkView, 1, wkLp)
    }

    /** @suppress */
    private fun addSkipMarker() {
        val skipMarkerView = TvSkipMarkerView(parentView, viewModel)
        skipMarkerView.id = R.id.component_skip_marker
        // Focus moves up from the skip button to the top bar
        skipMarkerView.skipButton?.nextFocusUpId = R.id.component_top_bar
        skipMarker = SkipMarkerComponent(skipMarkerView)
        val skipLp = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.WRAP_CONTENT,
            CoordinatorLayout.LayoutParams.WRAP_CONTENT
        )
        // Anchored bottom-end in rootView. Only the bottom margin changes afterwards, in
        // positionSkipMarker.
        skipLp.gravity = Gravity.BOTTOM or Gravity.END
        rootView.addView(skipMarkerView, skipLp)
    }

    // Keeps the skip marker 12px above the seekbar guideline, or at the bottom when the
    // time bar is gone.
    private fun positionSkipMarker(): Boolean {
        // Distance from the host's bottom edge to the seekbar guideline, plus 12px. For example,
        // with a 1080px-tall host and the guideline at y = 930, the offset is 1080 - 930 + 12 =
        // 162px. If the time bar is GONE, the offset drops to 0 and the marker sits on the bottom
        // edge.
        val offset: Int = if (timeBar.view?.visibility == View.GONE) {
            0
        } else {
            ((seekbarGuideline?.parent as? View)?.height ?: 0) - (seekbarGuideline?.y?.toInt() ?: 0) + 12
        }
        // The skip marker is a child of rootView, not guidelineHost, so it cannot be constrained
        // to the guideline. Its CoordinatorLayout bottom margin is recomputed before every draw,
        // so it follows the guideline while it animates.
        val layoutParams = skipMarker.view?.layoutParams as CoordinatorLayout.LayoutParams
        // Set only on a change: setting the params asks for a layout, which draws again and
        // would bring this listener back every frame.
        if (layoutParams.bottomMargin != offset) {
            layoutParams.bottomMargin = offset
            skipMarker.view?.layoutParams = layoutParams
        }
        // Returning true lets the current frame draw; returning false from an OnPreDrawListener
        // would cancel it.
        return true
    }

    /** @suppress */
    private fun addAudioLabel() {
        val audioView = AudioLabelView(rootView, viewModel)
        audioView.id = R.id.component_audio_label
        audioLabel = AudioLabelComponent(audioView)
        // Cover full parent area
        val audioLabelLp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        audioLabelLp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        audioLabelLp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        audioLabelLp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        audioLabelLp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        guidelineHost.addView(audioView, audioLabelLp)
    }

    /** @suppress */
    private fun addAudioBackground() {
        val audioBgView = AudioBackgroundDimView(rootView, viewModel)
        audioBgView.id = R.id.component_audio_background
        audioBackground = AudioBackgroundDimComponent(audioBgView)
        // Cover full parent area
        val audioBgLp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        audioBgLp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        audioBgLp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        audioBgLp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        audioBgLp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        guidelineHost.addView(audioBgView, audioBgLp)
    }

    /** @suppress */
    private fun addThumbnail() {
        val thumbView = ContentThumbnailView(parentView, viewModel)
        thumbView.id = R.id.component_thumbnail
        thumbnail = ContentThumbnailComponent(thumbView)
        // Cover full parent area
        val thumbLp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        thumbLp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        thumbLp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        thumbLp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        thumbLp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        guidelineHost.addView(thumbView, thumbLp)
    }

    /** @suppress */
    private fun addBottomView() {
        val bottomView = TvBottomView(parentView, viewModel)
        bottomView.id = R.id.component_tv_bottom_view
        val component = TvBottomViewComponent(bottomView, slideUpView)
        // Lift the seekbar guideline by the bottom view's height while it has focus
        component.onFocusStateChanged = { hasFocus ->
            val targetPosition = if (hasFocus) {
                // Raising guideEnd moves the guideline up. For example, with a 114dp rest and a
                // 200dp bottom view, the target is 314dp. If the bottom view has not been laid out
                // yet, its height is 0 and the target equals the rest position.
                originalSeekbarGuideEnd + bottomView.height
            } else {
                originalSeekbarGuideEnd
            }
            animateGuideline(targetPosition)
        }
        tvBottomView = component

        // Full width, 78dp below the seekbar guideline
        val lp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        lp.topToBottom = seekbarGuideline?.id ?: -1
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        // With the guideline 114dp from the bottom, the 78dp margin leaves the bottom view's top
        // 36dp above the screen bottom at rest. While focused, the guideline rises by the view's
        // height, so the whole view shows above that same 36dp gap.
        lp.topMargin = ScreenUtils.dpToPx(bottomView.context, 78f)
        guidelineHost.addView(bottomView, lp)
    }

    /** @suppress */
    private fun addPauseAd() {
        val pauseView = PauseAdView(parentView, viewModel)
        pauseAd = PauseAdComponent(pauseView, false)
        // Match parent
        val pauseLp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        pauseLp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        pauseLp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        pauseLp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        pauseLp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        guidelineHost.addView(pauseView, pauseLp)
    }

    private fun animateGuideline(toGuideEnd: Int) {
        // Cancels any running animation first, so two animators never write guideEnd on the same
        // params at once.
        seekbarGuidelineAnimator?.cancel()

        // Returns without animating if the guideline was never created or its params are not
        // ConstraintLayout params. Any previous animation is already cancelled at this point.
        val guideline = seekbarGuideline ?: return
        val lp = guideline.layoutParams as? ConstraintLayout.LayoutParams ?: return

        // Starts from the guideline's current guideEnd, not the resting value. A focus change in
        // the middle of an animation therefore continues from the partial position without
        // jumping.
        val animator = ValueAnimator.ofInt(lp.guideEnd, toGuideEnd).apply {
            duration = 300
            addUpdateListener { animation ->
                lp.guideEnd = animation.animatedValue as Int
                // Mutating lp alone does not re-lay out the host. Reassigning the params requests
                // a layout, which moves the time bar, now playing and bottom view with the
                // guideline.
                seekbarGuideline?.layoutParams = lp
            }
        }

        animator.start()
        // Kept so the next call can cancel this animator.
        seekbarGuidelineAnimator = animator
    }
}

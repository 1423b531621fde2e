/*
 * Builds the VR MAX player layer: it creates each overlay view, wraps it in its component object
 * and places it in an inner ConstraintLayout that fills the parent. Five guidelines go into that
 * layer first, and most views are tied to them, so init must add guidelines before views, then add
 * views in drawing order from lowest to highest. A horizontal seekbar guideline carries the
 * now-playing view, the time bar and the bottom view together, and it is animated when the bottom
 * view expands or collapses. The watermark and skip marker go to the CoordinatorLayout root
 * instead, and a pre-draw listener keeps the skip marker's bottom margin following the seekbar
 * guideline. Video type changes adjust the now-playing bottom margin.
 */
package com.alletec.doris.ui.view.components.vr

import android.animation.ValueAnimator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.media3.ui.AspectRatioFrameLayout
import com.alletec.doris.entity.VideoType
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
import com.alletec.doris.ui.view.components.shared.skipmarker.SkipMarkerComponent
import com.alletec.doris.ui.view.components.shared.thumbnail.ContentThumbnailComponent
import com.alletec.doris.ui.view.components.shared.thumbnail.ContentThumbnailView
import com.alletec.doris.ui.view.components.shared.watermark.WatermarkImageComponent
import com.alletec.doris.ui.view.components.shared.watermark.WatermarkImageView
import com.alletec.doris.ui.view.components.vr.back.VrBackComponent
import com.alletec.doris.ui.view.components.vr.back.VrBackView
import com.alletec.doris.ui.view.components.vr.controls.VrPlaybackControlsComponent
import com.alletec.doris.ui.view.components.vr.controls.VrPlaybackControlsView
import com.alletec.doris.ui.view.components.vr.nowplaying.VrNowPlayingView
import com.alletec.doris.ui.view.components.vr.playlist.VrBottomView
import com.alletec.doris.ui.view.components.vr.playlist.VrBottomViewComponent
import com.alletec.doris.ui.view.components.vr.skipmarker.VrSkipMarkerView
import com.alletec.doris.ui.view.components.vr.timebar.VrTimeBarComponent
import com.alletec.doris.ui.view.components.vr.timebar.VrTimeBarView
import com.alletec.doris.ui.view.components.vr.topbar.VrTopBarComponent
import com.alletec.doris.ui.view.components.vr.topbar.VrTopBarView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.ScreenUtils

/**
 * VR MAX panel component manager.
 */
internal class VrMaxComponents(
    rootView: CoordinatorLayout,
    parentView: ConstraintLayout,
    contentView: AspectRatioFrameLayout,
    viewModel: DorisViewModel,
    adOverlayFrameLayout: ViewGroup?,
    private val slideUpView: ViewGroup?,
) : VrPlayerViewComponents(rootView, parentView, contentView, viewModel, adOverlayFrameLayout) {

    /**
     * Inner layer that holds every guideline and most views. ConstraintLayout resolves constraints
     * only against itself and its own children, so the guidelines and the views anchored to them
     * must share this parent.
     */
    private val guidelineHost = ConstraintLayout(parentView.context)

    /**
     * The running guideline animation, kept so that a new expand or collapse can cancel it before
     * starting its own.
     */
    private var seekbarGuidelineAnimator: ValueAnimator? = null
    /**
     * Pre-draw hook that places the skip marker again. It is lateinit because init builds it, and
     * it must exist before the seekbar guideline attaches to a window, since the attach callback
     * registers it.
     */
    private lateinit var seekbarGuideLineObserver: ViewTreeObserver.OnPreDrawListener

    /**
     * Horizontal guideline measured from the bottom of the layer. The time bar and now-playing
     * view sit above it and the bottom view below it, so moving it moves all three.
     */
    private var seekbarGuideline: Guideline? = null
    private var startVerticalGuideline: Guideline? = null
    private var endVerticalGuideline: Guideline? = null
    /**
     * Vertical guideline at 60 percent of the layer's width; it is the end limit for the
     * now-playing view.
     */
    private var vertical60Guideline: Guideline? = null
    private var horizontalTopGuideline: Guideline? = null
    /**
     * Kept apart from the component so its layout params can be changed when the video type
     * changes.
     */
    private var nowPlayingView: VrNowPlayingView? = null
    /**
     * Resting guideEnd of the seekbar guideline, set in addGuideLines. It stays 0 until then, so
     * the bottom view's expand callback depends on that method having run first.
     */
    private var originalSeekbarGuideEnd: Int = 0

    init {

        // Gives the parent a fixed resource id.
        parentView.id = R.id.component_parent

        // View.generateViewId returns an id that cannot clash with ids generated from resources.
        guidelineHost.id = View.generateViewId()
        // The layer fills the parent through both its match-parent size and its four parent
        // constraints.
        parentView.addView(
            guidelineHost,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            },
        )

        // Returning true lets the pending draw go ahead. Because the margin is worked out again
        // before every draw, the marker follows the guideline frame by frame while it animates.
        seekbarGuideLineObserver = ViewTreeObserver.OnPreDrawListener {
            positionSkipMarker()
            true
        }

        // Guidelines come first because the later add methods read the guideline fields, and a
        // field that is still null turns its constraint into UNSET. The rest run in drawing order:
        // a view added later to the same parent is drawn above earlier ones, so the pause ad is
        // the lowest view in the layer and the bottom view the highest.
        addGuideLines()
        addPauseAd()
        addThumbnail()
        addOverlay()
        addAudioBackground()
        addAudioLabel()
        addPlayPauseIndicator()
        addLoading()
        // Watermark and skip marker are added to the root view, not to the layer, so the layer's
        // drawing order does not apply to them.
        addWatermark()
        addChannelLogo()
        addNowPlaying()
        addTopBar()
        addBack()
        addTimeBar()
        addCenterControls()
        addSkipMarker()
        addBottomView()
    }

    private fun addPlayPauseIndicator() {
        val view = PlayPauseIndicatorView(parentView, viewModel).apply {
            id = R.id.component_playback_play_pause_indicator

            // The inner button, when the view has one, is resized to the VR play button size,
            // padded equally on all four sides and given the VR selector background. Without a
            // button, only the id is set.
            val centerPlayButtonSize = parentView.resources.getDimensionPixelSize(R.dimen.vr_play_button_size)
            val centerPlayButtonPadding = parentView.resources.getDimensionPixelSize(R.dimen.vr_play_button_padding)
            playPauseButton?.let { button ->
                val layoutParams = button.layoutParams.apply {
                    width = centerPlayButtonSize
                    height = centerPlayButtonSize
                }

                button.layoutParams = layoutParams
                button.setPadding(
                    centerPlayButtonPadding,
                    centerPlayButtonPadding,
                    centerPlayButtonPadding,
                    centerPlayButtonPadding,
                )
                button.setBackgroundResource(R.drawable.bg_vr_play_button_selector)
            }
        }

        playPauseIndicator = PlayPauseIndicatorComponent(view)

        // Tying all four sides to the parent while keeping a wrap-content size centres the
        // indicator in the layer.
        guidelineHost.addView(
            view,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            },
        )
    }

    private fun addTopBar() {
        val view = VrTopBarView(parentView, viewModel).apply {
            id = R.id.component_top_bar
        }

        topBar = VrTopBarComponent(view)

        guidelineHost.addView(
            view,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                // Anchored at the corner where the end guideline meets the top guideline. The
                // small negative values go through ScreenUtils.dpToPx like the other sizes in this
                // class.
                endToEnd = endVerticalGuideline?.id ?: ConstraintLayout.LayoutParams.UNSET
                topToTop = horizontalTopGuideline?.id ?: ConstraintLayout.LayoutParams.UNSET
                topMargin = ScreenUtils.dpToPx(view.context, -5f)
                marginEnd = ScreenUtils.dpToPx(view.context, -9f)
            },
        )
    }

    private fun addBack() {
        val view = VrBackView(parentView, viewModel).apply {
            id = R.id.component_vr_back
        }

        back = VrBackComponent(view)

        guidelineHost.addView(
            view,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                // Mirrors the top bar on the other side: anchored where the start guideline meets
                // the top guideline.
                startToStart = startVerticalGuideline?.id ?: ConstraintLayout.LayoutParams.UNSET
                topToTop = horizontalTopGuideline?.id ?: ConstraintLayout.LayoutParams.UNSET
                topMargin = ScreenUtils.dpToPx(view.context, 1f)
                marginStart = ScreenUtils.dpToPx(view.context, -4f)
            },
        )
    }

    /**
     * super runs first so the base handling of the new type is done before the margin changes. The
     * argument is false only for live video without DVR, which sets the now-playing bottom margin
     * to 0 instead of 25.
     */
    override fun onVideoTypeChanged(videoType: VideoType) {
        super.onVideoTypeChanged(videoType)
        updateNowPlayingBottomMargin(!videoType.isLiveWithoutDvr)
    }

    private fun addTimeBar() {
        val view = VrTimeBarView(parentView, viewModel).apply {
            id = R.id.component_time_bar
        }

        timeBar = VrTimeBarComponent(view)

        // MATCH_CONSTRAINT width stretches the bar from the start guideline to the start of the
        // end guideline. Its fixed height of 260 is tied at the bottom to the seekbar guideline,
        // so the bar moves whenever that guideline moves.
        guidelineHost.addView(
            view,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ScreenUtils.dpToPx(view.context, 260f),
            ).apply {
                endToStart = endVerticalGuideline?.id ?: ConstraintLayout.LayoutParams.UNSET
                startToStart = startVerticalGuideline?.id ?: ConstraintLayout.LayoutParams.UNSET
                bottomToTop = seekbarGuideline?.id ?: ConstraintLayout.LayoutParams.UNSET
                bottomMargin = ScreenUtils.dpToPx(view.context, -76f)
            },
        )
    }

    private fun addCenterControls() {
        val view = VrPlaybackControlsView(parentView, viewModel).apply {
            id = R.id.component_vr_center_controls
        }

        centerControls = VrPlaybackControlsComponent(view)

        // Centred in the layer the same way as the play-pause indicator.
        guidelineHost.addView(
            view,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            },
        )
    }

    private fun addBottomView() {
        val view = VrBottomView(parentView, viewModel).apply {
            id = R.id.component_tv_bottom_view
        }

        // The slide-up view given to the constructor is passed through to the component and may be
        // null.
        bottomView = VrBottomViewComponent(view, slideUpView)

        // On expand, the guideline's distance from the bottom grows by the bottom view's current
        // height, which raises it by exactly that much; on collapse it returns to the resting
        // value. Example: a resting value of 248 and a view height of 300 give a target of 548. A
        // height of 0, as before the first layout, leaves the guideline where it was.
        view.onExpandStateChanged = { isExpanded ->
            animateGuideline(
                if (isExpanded) originalSeekbarGuideEnd + view.height else originalSeekbarGuideEnd,
            )
        }

        guidelineHost.addView(
            view,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                // The top edge sits 78 below the guideline, so when the guideline rises by the
                // view's height, the view rises by the same amount.
                topToBottom = seekbarGuideline?.id ?: ConstraintLayout.LayoutParams.UNSET
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topMargin = ScreenUtils.dpToPx(view.context, 78f)
            },
        )
    }

    private fun animateGuideline(toGuideEnd: Int) {
        // Cancelling first stops two animators from writing guideEnd in turn. The new animator
        // starts from the current guideEnd, which may be a value mid-animation, so reversing
        // direction does not jump.
        seekbarGuidelineAnimator?.cancel()

        // Returns without animating when the guideline is missing or its params are not
        // ConstraintLayout ones.
        val guideLP = seekbarGuideline?.layoutParams as? ConstraintLayout.LayoutParams ?: return
        seekbarGuidelineAnimator = ValueAnimator.ofInt(guideLP.guideEnd, toGuideEnd).apply {
            duration = 300
            // Each frame writes the value back and assigns the params again, which asks for a new
            // layout so the views tied to the guideline follow. The skip marker follows through
            // the pre-draw listener.
            addUpdateListener { anim ->
                guideLP.guideEnd = anim.animatedValue as Int
                seekbarGuideline?.layoutParams = guideLP
            }
            start()
        }
    }

    private fun addNowPlaying() {
        val view = VrNowPlayingView(parentView, viewModel).apply {
            id = R.id.component_now_playing
        }

        nowPlayingView = view

        nowPlaying = NowPlayingComponent(view)

        guidelineHost.addView(
            view,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                // Placed between the start guideline and the 60 percent guideline. A
                // horizontalBias of 0 keeps the view at the start when it is narrower than that
                // gap, and constrainedWidth stops a wrap-content width from passing the 60 percent
                // line.
                startToStart = startVerticalGuideline?.id ?: ConstraintLayout.LayoutParams.UNSET
                bottomToTop = seekbarGuideline?.id ?: ConstraintLayout.LayoutParams.UNSET
                endToEnd = vertical60Guideline?.id ?: ConstraintLayout.LayoutParams.UNSET

                bottomMargin = ScreenUtils.dpToPx(view.context, 25f)
                marginStart = ScreenUtils.dpToPx(view.context, 12f)
                horizontalBias = 0f
                constrainedWidth = true
            },
        )

        // Applied only after addView, because a new view has no ConstraintLayout params before it
        // is added. Called earlier, the cast in updateNowPlayingBottomMargin would fail and it
        // would return without doing anything.
        val videoType = viewModel.mediaViewModel.videoType
        updateNowPlayingBottomMargin(!videoType.isLiveWithoutDvr)
    }

    private fun updateNowPlayingBottomMargin(isTimeBarVisible: Boolean) {
        // Does nothing when the now-playing view has not been built or its params are not
        // ConstraintLayout ones.
        val view = nowPlayingView ?: return

        val lp = view.layoutParams as? ConstraintLayout.LayoutParams ?: return
        lp.bottomMargin = ScreenUtils.dpToPx(
            view.context,
            if (isTimeBarVisible) 25f else 0f,
        )
        // Assigning the params again asks for a layout, so the new margin takes effect.
        view.layoutParams = lp
    }

    private fun addChannelLogo() {
        val view = ChannelLogoView(parentView, viewModel).apply {
            id = R.id.component_channel_logo
        }

        channelLogo = ChannelLogoComponent(view)

        // Fixed height of 50 with wrap-content width, placed 80 in from the start guideline and 15
        // below the top guideline.
        guidelineHost.addView(
            view,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ScreenUtils.dpToPx(view.context, 50f),
            ).apply {
                startToStart = startVerticalGuideline?.id ?: ConstraintLayout.LayoutParams.UNSET
                topToTop = horizontalTopGuideline?.id ?: ConstraintLayout.LayoutParams.UNSET

                marginStart = ScreenUtils.dpToPx(view.context, 80f)
                topMargin = ScreenUtils.dpToPx(view.context, 15f)
            },
        )
    }

    private fun addOverlay() {
        val view = ControlsOverlayView(parentView, viewModel).apply {
            id = R.id.component_overlay
        }

        overlay = ControlsOverlayComponent(view)

        // Fills the layer and is added before the controls, so it is drawn beneath them.
        guidelineHost.addView(
            view,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            },
        )
    }

    private fun addLoading() {
        // The forward-rewind button dimension serves both as the loader's progress size and as the
        // view's width and height; the view is centred in the layer.
        val loadingProgressSize = parentView.resources.getDimensionPixelSize(R.dimen.vr_forward_rewind_button_size)

        val view = LoadingView(parentView, viewModel).apply {
            progressSize = loadingProgressSize
            loaderDrawable = R.drawable.progress_bar_indeterminate_vr
            id = R.id.component_loading
        }

        loading = LoadingComponent(view)

        guidelineHost.addView(
            view,
            ConstraintLayout.LayoutParams(
                loadingProgressSize,
                loadingProgressSize,
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            },
        )
    }

    private fun addWatermark() {
        val view = WatermarkImageView(rootView, contentView, viewModel).apply {
            id = R.id.component_watermark_image
        }

        watermarkImage = WatermarkImageComponent(view)

        // Inserted at child index 1 of the root, so it is drawn above the root's first child and
        // below every child that was already at index 1 or higher.
        rootView.addView(
            view,
            1,
            CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT,
            ),
        )
    }

    private fun addSkipMarker() {
        val view = VrSkipMarkerView(parentView, viewModel).apply {
            id = R.id.component_skip_marker
        }

        skipMarker = SkipMarkerComponent(view)

        // The marker lives in the root with bottom-end gravity because it cannot be constrained to
        // a guideline in the layer. Its bottom margin is not set here; positionSkipMarker sets it
        // before each draw.
        val params = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.WRAP_CONTENT,
            CoordinatorLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            marginEnd = ScreenUtils.dpToPx(view.context, 74f)
            gravity = Gravity.BOTTOM or Gravity.END
        }
        rootView.addView(view, params)
    }

    private fun positionSkipMarker(): Boolean {
        // Returns true on every path. When the component's view is not a View, or its params are
        // not CoordinatorLayout ones, nothing changes.
        val componentAsView = skipMarker.view as? View ?: return true
        val params = componentAsView.layoutParams as? CoordinatorLayout.LayoutParams ?: return true

        val margin = calculateSkipMarkerBottomMargin()
        // Set only on a change: setting the params asks for a layout, which draws again and
        // would bring this listener back every frame.
        if (params.bottomMargin != margin) {
            params.bottomMargin = margin
            (skipMarker.view as? View)?.layoutParams = params
        }
        return true
    }

    private fun calculateSkipMarkerBottomMargin(): Int {
        // When the time bar is GONE, the fixed value 48 is returned. Like the 18 below, it is used
        // directly as a pixel margin without going through dpToPx.
        if ((timeBar.view as? View)?.visibility == View.GONE) {
            return 48
        }

        // Distance from the guideline to the bottom of its parent layer, plus 18. Example: a layer
        // height of 1080 and a guideline y of 832 give 248 + 18 = 266. A missing guideline makes
        // both terms 0, so the result is 18.
        val parent = seekbarGuideline?.parent as? View
        val height = parent?.height ?: 0
        val distanceFromBottom = height - (seekbarGuideline?.y?.toInt() ?: 0)
        return distanceFromBottom + 18
    }

    private fun addAudioLabel() {
        val view = AudioLabelView(rootView, viewModel).apply {
            id = R.id.component_audio_label
        }

        audioLabel = AudioLabelComponent(view)

        // Built with the root view but added to the layer at full size.
        guidelineHost.addView(
            view,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            },
        )
    }

    private fun addAudioBackground() {
        val view = AudioBackgroundDimView(rootView, viewModel).apply {
            id = R.id.component_audio_background
        }

        audioBackground = AudioBackgroundDimComponent(view)

        // Also built with the root view and added at full size. It comes before the label so it is
        // drawn beneath it.
        guidelineHost.addView(
            view,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            },
        )
    }

    private fun addThumbnail() {
        val view = ContentThumbnailView(parentView, viewModel).apply {
            id = R.id.component_thumbnail
        }

        thumbnail = ContentThumbnailComponent(view)

        // Full-size thumbnail, drawn above the pause ad and below every later view in the layer.
        guidelineHost.addView(
            view,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            },
        )
    }

    private fun addPauseAd() {
        val pauseAdView = PauseAdView(parentView, viewModel)
        // The pause ad view gets no id; it is the first view added, so it is the lowest in the
        // layer.
        pauseAd = PauseAdComponent(pauseAdView, false)

        guidelineHost.addView(
            pauseAdView,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            },
        )
    }

    private fun addGuideLines() {
        seekbarGuideline = Guideline(parentView.context).apply {
            // The listener is registered on attach and removed on detach, so it runs only while
            // the guideline is in a window and comes back after reattaching. The observer is read
            // from the view at each call because a view's observer can change when it attaches.
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    v.viewTreeObserver.addOnPreDrawListener(seekbarGuideLineObserver)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    v.viewTreeObserver.removeOnPreDrawListener(seekbarGuideLineObserver)
                }
            })
            id = R.id.guideline_seekbar
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                // 124 is stored as the resting value before it is assigned, so the expand callback
                // can always return to it.
                originalSeekbarGuideEnd = ScreenUtils.dpToPx(parentView.context, 124f)
                guideEnd = originalSeekbarGuideEnd
                orientation = ConstraintLayout.LayoutParams.HORIZONTAL
            }
        }.also(guidelineHost::addView)

        startVerticalGuideline = Guideline(parentView.context).apply {
            id = R.id.guideline_vertical_start
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ).apply {
                // The start and end guidelines both sit 62.5 in from their edge, which gives a
                // symmetric inset for the views anchored to them.
                guideBegin = ScreenUtils.dpToPx(parentView.context, 62.5f)
                orientation = ConstraintLayout.LayoutParams.VERTICAL
            }
        }.also(guidelineHost::addView)

        endVerticalGuideline = Guideline(parentView.context).apply {
            id = R.id.guideline_vertical_end
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ).apply {
                guideEnd = ScreenUtils.dpToPx(parentView.context, 62.5f)
                orientation = ConstraintLayout.LayoutParams.VERTICAL
            }
        }.also(guidelineHost::addView)

        vertical60Guideline = Guideline(parentView.context).apply {
            id = R.id.guideline_vertical_60
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ).apply {
                // Example: in a layer 2000 pixels wide, this guideline sits at x = 1200.
                guidePercent = 0.60f
                orientation = ConstraintLayout.LayoutParams.VERTICAL
            }
        }.also(guidelineHost::addView)

        horizontalTopGuideline = Guideline(parentView.context).apply {
            id = R.id.guideline_horizontal_top
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ).apply {
                // Top inset of 30 used by the back view, top bar and channel logo.
                guideBegin = ScreenUtils.dpToPx(parentView.context, 30f)
                orientation = ConstraintLayout.LayoutParams.HORIZONTAL
            }
        }.also(guidelineHost::addView)
    }

}

/*
 * Builds the regular mobile player overlay. The constructor creates the views, wraps each in its
 * component, stores the component in a property inherited from MobilePlayerViewComponents, and
 * adds the view to parentView, rootView or one of two bar containers. Layout values come from a
 * few cached flags: RTL, landscape, edge margin, playlist and advanced annotation. refreshParams
 * fills these before any view is added and refreshes them on each display-type change.
 * onDisplayTypeChanged then rewrites margins, constraints and layout directions on the attached
 * views, while toggle and playlist changes only recompute the time bar's bottom margin. The top
 * and bottom bar containers are attached through parentView.post, so part of the tree appears only
 * after construction returns.
 */
package com.alletec.doris.ui.view.components.mobile

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT

import androidx.annotation.OptIn
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout

import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.mobile.ads.MobileAdPlaybackControlsComponent
import com.alletec.doris.ui.view.components.mobile.ads.MobileAdPlaybackControlsView
import com.alletec.doris.ui.view.components.mobile.cast.MobileCastStateComponent
import com.alletec.doris.ui.view.components.mobile.cast.MobileCastStateView
import com.alletec.doris.ui.view.components.mobile.channellogo.MobileChannelLogoComponent
import com.alletec.doris.ui.view.components.mobile.channellogo.MobileChannelLogoView
import com.alletec.doris.ui.view.components.mobile.close.MobileCloseButtonComponent
import com.alletec.doris.ui.view.components.mobile.close.MobileCloseButtonView
import com.alletec.doris.ui.view.components.mobile.controls.MobilePlaybackControlsComponent
import com.alletec.doris.ui.view.components.mobile.controls.MobilePlaybackControlsView
import com.alletec.doris.ui.view.components.mobile.countdown.CountdownView
import com.alletec.doris.ui.view.components.mobile.countdown.MobileCountdownComponent
import com.alletec.doris.ui.view.components.mobile.error.MobileErrorOverlayComponent
import com.alletec.doris.ui.view.components.mobile.error.MobileErrorOverlayView
import com.alletec.doris.ui.view.components.mobile.externaloverlay.MobileExternalOverlayComponent
import com.alletec.doris.ui.view.components.mobile.externaloverlay.MobileExternalOverlayView
import com.alletec.doris.ui.view.components.mobile.nerdstats.MobileNerdStatsComponent
import com.alletec.doris.ui.view.components.mobile.nerdstats.MobileNerdStatsView
import com.alletec.doris.ui.view.components.mobile.nowplaying.MobileNowPlayingView
import com.alletec.doris.ui.view.components.mobile.overlay.MobileControlsOverlayComponent
import com.alletec.doris.ui.view.components.mobile.overlay.MobileControlsOverlayView
import com.alletec.doris.ui.view.components.mobile.playlist.MobilePlaylistComponent
import com.alletec.doris.ui.view.components.mobile.playlist.MobilePlaylistView
import com.alletec.doris.ui.view.components.mobile.playlist.bottomsheet.MobileBottomSheetBehavior
import com.alletec.doris.ui.view.components.mobile.restart.MobileRestartControlsComponent
import com.alletec.doris.ui.view.components.mobile.restart.MobileRestartControlsView
import com.alletec.doris.ui.view.components.mobile.screencontrol.MobileScreenControlsComponent
import com.alletec.doris.ui.view.components.mobile.screencontrol.MobileScreenControlsView
import com.alletec.doris.ui.view.components.mobile.skipmarker.MobileSkipMarkerView
import com.alletec.doris.ui.view.components.mobile.timebar.MobileTimeBarComponent
import com.alletec.doris.ui.view.components.mobile.timebar.MobileTimeBarView
import com.alletec.doris.ui.view.components.mobile.topbar.MobileTopBarComponent
import com.alletec.doris.ui.view.components.mobile.topbar.MobileTopBarView
import com.alletec.doris.ui.view.components.shared.audio.AudioBackgroundDimComponent
import com.alletec.doris.ui.view.components.shared.audio.AudioBackgroundDimView
import com.alletec.doris.ui.view.components.shared.audio.AudioLabelComponent
import com.alletec.doris.ui.view.components.shared.audio.AudioLabelView
import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.dim.DimOverlayComponent
import com.alletec.doris.ui.view.components.shared.dim.DimOverlayView
import com.alletec.doris.ui.view.components.shared.loading.LoadingComponent
import com.alletec.doris.ui.view.components.shared.loading.LoadingView
import com.alletec.doris.ui.view.components.shared.nowplaying.NowPlayingComponent
import com.alletec.doris.ui.view.components.shared.pausead.PauseAdComponent
import com.alletec.doris.ui.view.components.shared.pausead.PauseAdView
import com.alletec.doris.ui.view.components.shared.skipmarker.SkipMarkerComponent
import com.alletec.doris.ui.view.components.shared.thumbnail.ContentThumbnailComponent
import com.alletec.doris.ui.view.components.shared.thumbnail.ContentThumbnailView
import com.alletec.doris.ui.view.components.shared.watermark.WatermarkImageComponent
import com.alletec.doris.ui.view.components.shared.watermark.WatermarkImageView
import com.alletec.doris.ui.view.components.shared.watermark.WatermarkLabelComponent
import com.alletec.doris.ui.view.components.shared.watermark.WatermarkLabelView
import com.alletec.doris.ui.view.overlay.base.BaseOverlay
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType
import com.alletec.doris.utils.dpToPx

/**
 * Passes the root, parent and content views and the view model unchanged to the base class.
 * adOverlayFrameLayout and baseOverlay may be null: the thumbnail then falls back to parentView,
 * and the external overlay component receives null.
 */
@OptIn(UnstableApi::class)
class MobileRegularComponents(
    rootView: CoordinatorLayout,
    parentView: ConstraintLayout,
    contentView: AspectRatioFrameLayout,
    viewModel: DorisViewModel,
    adOverlayFrameLayout: ViewGroup?,
    baseOverlay: BaseOverlay?
) : MobilePlayerViewComponents(rootView, parentView, contentView, viewModel, adOverlayFrameLayout, baseOverlay) {

    /**
     * Cached from the screen-state view model in refreshParams. It chooses which side gets the
     * margin for the close button, now-playing view and skip marker, and sets their layout
     * direction.
     */
    private var isRtl = false
    /**
     * True when displayType.isMax() holds. It selects the landscape margins, the advanced time bar
     * height option and the enabled state of the playlist bottom sheet.
     */
    private var isLandscape = false
    /**
     * Raw pixel margin, 36 in landscape or 8 otherwise, reused with offsets. For example, the
     * restart controls get 36 + 24 = 60 px on each side in landscape.
     */
    private var edgeMargin: Int = 0
    /**
     * True only when the toggle enables the playlist UI and the playlist view model reports a
     * playlist. In landscape it raises the time bar bottom margin to 96.
     */
    private var hasPlaylist: Boolean = false
    /**
     * Read only in refreshParams, so a metadata change is picked up at the next display-type
     * change. It picks the advanced time bar height in landscape.
     */
    private var hasAdvancedAnnotation: Boolean = false

    /**
     * Assigned in addPlaylist. Its enabled flag follows isLandscape && hasPlaylist and is reset on
     * every display-type change.
     */
    private var bottomSheetBehavior: MobileBottomSheetBehavior<*>? = null
    /**
     * Set by a runnable posted at the end of init, after the top and bottom bar posts. Until it
     * runs, onDisplayTypeChanged only refreshes the flags and skips the view updates.
     */
    private var isInitialized: Boolean = false

    companion object {
        /**
         * These margins are used as raw pixels with no density conversion; only TIME_BAR_OFFSET_DP
         * goes through dpToPx.
         */
        private const val PORTRAIT_EDGE_MARGIN_PX = 8
        private const val LANDSCAPE_EDGE_MARGIN_PX = 36
        private const val LANDSCAPE_TOP_EDGE_MARGIN_PX = 24
        private const val TIME_BAR_OFFSET_DP = 10
    }

    /**
     * refreshParams must run first because every add method reads the cached flags. The add order
     * matters: parentView draws children in insertion order by default, so later calls end up on
     * top, which is why controls and loading come last. addBottomBar must precede addSkipMarker,
     * which returns early without bottomBarContainer.
     */
    init {
        // Pre-calculate layout params before adding
        refreshParams(viewModel.screenStateViewModel.displayType)

        // Base
        addThumbnail()
        addCountdown()
        addOverlay()

        // Audio content
        addAudioBackground()
        addAudioLabel()

        // Overlays
        addDimOverlay()
        addErrorOverlay()
        addNerdStatsOverlay()
        addRestartControls()
        addTopBar()
        addBottomBar()
        addPlaylist()
        addWatermarkImage()
        addWatermarkLabel()
        addChannelLogo()
        addSkipMarker()
        addCastState()

        // Top Overlays
        addExternalOverlay()
        addPauseAd()

        // Add Controls and Loading on last
        addAdPlaybackControls()
        addPlaybackControls()
        addLoading()

        // Mark as initialized after setup
        parentView.post { isInitialized = true }
    }

    /**
     * Refreshes the cached flags on every call, but applies them to the views only once
     * isInitialized is set; before that the add methods have already used fresh flags. Each update
     * mutates the existing layout params in place.
     */
    override fun onDisplayTypeChanged(newDisplayType: DisplayType) {
        super.onDisplayTypeChanged(newDisplayType)
        refreshParams(newDisplayType)

        // Update existing components only if they've already been added
        if (!isInitialized) {
            return
        }

        // In landscape the close button sits 24 px from the top and 36 - 12 = 24 px from the left.
        // Under RTL its left margin drops to 0.
        updateMarginLayoutParam(close) {
            topMargin = if (isLandscape) LANDSCAPE_TOP_EDGE_MARGIN_PX else PORTRAIT_EDGE_MARGIN_PX
            leftMargin = if (isRtl) 0 else edgeMargin - 12
        }
        updateMarginLayoutParam(topBar) {
            topMargin = if (isLandscape) LANDSCAPE_TOP_EDGE_MARGIN_PX else PORTRAIT_EDGE_MARGIN_PX
            leftMargin = edgeMargin
            rightMargin = edgeMargin
        }
        updateMarginLayoutParam(restartControls) {
            leftMargin = edgeMargin + 24
            rightMargin = edgeMargin + 24
        }

        // Computed after refreshParams, so the landscape and annotation flags are current. The
        // screen controls take this height so they line up with the time bar.
        val timeBarHeight = getTimeBarHeight()

        updateMarginLayoutParam(screenControls) {
            rightMargin = edgeMargin
            height = timeBarHeight
        }
        updateMarginLayoutParam(timeBar) {
            leftMargin = edgeMargin
        }
        // Uses the same landscape/playlist rule as the toggle and playlist callbacks, so all three
        // paths set the same bottom margin on the time bar and screen controls.
        updateTimeBarMarginBottom()

        // The playlist padding is edgeMargin plus the 10 dp offset on the left, right and bottom,
        // with no top padding, matching addPlaylist.
        val timeBarOffset = rootView.context.dpToPx(TIME_BAR_OFFSET_DP.toFloat())
        playlist.setListPadding(
            edgeMargin + timeBarOffset,
            0,
            edgeMargin + timeBarOffset,
            edgeMargin + timeBarOffset
        )

        // Re-applies the constraints from addBottomBar. The view is constrained to both bottom bar
        // container edges with horizontal bias 0, bottom-aligned to the time bar, and lifted by
        // the time bar height plus 11 dp. The side margin swaps with RTL.
        updateConstraintLayoutParam(nowPlaying) {
            bottomBarContainer?.let { bottomBar ->
                endToEnd = bottomBar.id
                startToStart = bottomBar.id
            }
            timeBar.view?.let { timeBarView ->
                bottomToBottom = timeBarView.id
            }
            horizontalBias = 0f
            bottomMargin = timeBarHeight + rootView.context.dpToPx(11f)
            leftMargin = if (isRtl) { 0 } else edgeMargin + timeBarOffset
            rightMargin = if (isRtl) edgeMargin + timeBarOffset else 0
        }
        // Only the now-playing view itself is flipped; the bottom bar container stays LTR as set
        // in addBottomBar.
        nowPlaying.view?.layoutDirection = if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR

        // The behavior's enabled flag follows the same rule it was constructed with in
        // addPlaylist.
        bottomSheetBehavior?.isEnabled = (isLandscape && hasPlaylist)

        // The margins are symmetric, so only the layout direction below changes with RTL.
        updateMarginLayoutParam(skipMarker) {
            rightMargin = edgeMargin + timeBarOffset
            leftMargin = edgeMargin + timeBarOffset
        }
        skipMarker.view?.layoutDirection =
            if (isRtl) {
                View.LAYOUT_DIRECTION_RTL
            } else {
                View.LAYOUT_DIRECTION_LTR
            }
    }

    /**
     * Toggles can switch the playlist UI on or off, so the playlist flag and the dependent bottom
     * margins are recomputed here. The bottom-sheet flag and the playlist padding are left until
     * the next display-type change.
     */
    override fun onTogglesViewModelChanged() {
        updateHasPlaylist()
        updateTimeBarMarginBottom()
    }

    override fun onPlaylistViewModelChanged() {
        updateHasPlaylist()
        updateTimeBarMarginBottom()
    }

    /**
     * Portrait always gets 0. Landscape gets 96 with a playlist, otherwise edgeMargin - 12 = 24.
     * Both views get the same value so the screen controls stay level with the time bar.
     */
    private fun updateTimeBarMarginBottom() {
        val timeBarBottomMargin = when {
            !isLandscape -> 0
            hasPlaylist -> 96
            else -> edgeMargin - 12
        }
        updateMarginLayoutParam(screenControls) {
            bottomMargin = timeBarBottomMargin
        }
        updateMarginLayoutParam(timeBar) {
            bottomMargin = timeBarBottomMargin
        }
    }

    /**
     * Reads direction, display type, toggles, playlist and metadata state; the caller decides
     * whether the views are updated with the result.
     */
    private fun refreshParams(displayType: DisplayType) {
        isRtl = viewModel.screenStateViewModel.isLayoutDirectionRtl
        isLandscape = displayType.isMax()
        edgeMargin = if (isLandscape) LANDSCAPE_EDGE_MARGIN_PX else PORTRAIT_EDGE_MARGIN_PX
        updateHasPlaylist()
        hasAdvancedAnnotation = viewModel.metadataViewModel.hasAdvancedAnnotation()
    }

    /**
     * Both conditions must hold, so a playlist whose UI is toggled off counts as none.
     */
    private fun updateHasPlaylist() {
        hasPlaylist = viewModel.togglesViewModel.isPlaylistUiEnabled &&
                viewModel.playlistViewModel.hasPlaylist()
    }

    /**
     * WRAP_CONTENT with all four parent edges constrained centres the view, and the 240 px bottom
     * margin then raises it.
     */
    private fun addCastState() {
        val baseView = MobileCastStateView(parentView, viewModel)
        castState = MobileCastStateComponent(baseView)

        val layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        layoutParams.constrainToParent()
        layoutParams.bottomMargin = 240
        parentView.addView(baseView, layoutParams)
    }

    /**
     * Full-size thumbnail. indexOfChild returns -1 when the ad overlay is null or not a direct
     * child of rootView. Otherwise, inserting at that index places the thumbnail directly beneath
     * the ad overlay in rootView's drawing order.
     */
    private fun addThumbnail() {
        val baseView = ContentThumbnailView(parentView, viewModel)
        thumbnail = ContentThumbnailComponent(baseView)

        val layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).constrainToParent()
        // Add the thumbnail to the rootView below the ad overlay, if present
        val insertIndex = rootView.indexOfChild(adOverlayFrameLayout)
        if (insertIndex >= 0) {
            // Insert the thumbnail before the ad overlay
            rootView.addView(baseView, insertIndex, layoutParams)
        } else {
            // Ad overlay doesn't exist, add to this parent view instead
            parentView.addView(baseView, layoutParams)
        }
    }

    /**
     * Full-size and added early, so every parentView child added after it draws over it.
     */
    private fun addCountdown() {
        val baseView = CountdownView(parentView, viewModel)
        countdown = MobileCountdownComponent(baseView)

        val layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).constrainToParent()
        parentView.addView(baseView, layoutParams)
    }

    private fun addOverlay() {
        val baseView = MobileControlsOverlayView(parentView, viewModel)
        overlay = MobileControlsOverlayComponent(baseView)

        val layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).constrainToParent()
        parentView.addView(baseView, layoutParams)
    }

    private fun addDimOverlay() {
        val baseView = DimOverlayView(parentView, viewModel)
        dim = DimOverlayComponent(baseView)

        val layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).constrainToParent()
        parentView.addView(baseView, layoutParams)
    }

    /**
     * Receives baseOverlay, which may be null. It is added near the end so that most parentView
     * children draw beneath it.
     */
    private fun addExternalOverlay() {
        val baseView = MobileExternalOverlayView(parentView, viewModel)
        externalOverlay = MobileExternalOverlayComponent(baseView, baseOverlay)

        val layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).constrainToParent()
        parentView.addView(baseView, layoutParams)
    }

    private fun addErrorOverlay() {
        val baseView = MobileErrorOverlayView(parentView, viewModel)
        error = MobileErrorOverlayComponent(baseView)

        val layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).constrainToParent()
        parentView.addView(baseView, layoutParams)
    }

    /**
     * Constrained to start, top and bottom only; no end constraint is set.
     */
    private fun addNerdStatsOverlay() {
        val baseView = MobileNerdStatsView(parentView, viewModel)
        nerdStats = MobileNerdStatsComponent(baseView)

        val layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        parentView.addView(baseView, layoutParams)
    }

    /**
     * Added after the ad controls, so within the synchronous additions only the loading view draws
     * above it.
     */
    private fun addPlaybackControls() {
        val baseView = MobilePlaybackControlsView(parentView, viewModel)
        controls = MobilePlaybackControlsComponent(baseView)

        val layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).constrainToParent()
        parentView.addView(baseView, layoutParams)
    }

    private fun addAdPlaybackControls() {
        val baseView = MobileAdPlaybackControlsView(parentView, viewModel)
        adControls = MobileAdPlaybackControlsComponent(baseView)

        val layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).constrainToParent()
        parentView.addView(baseView, layoutParams)
    }

    private fun addPauseAd() {
        val baseView = PauseAdView(parentView, viewModel)
        pauseAd = PauseAdComponent(baseView)

        val layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).constrainToParent()
        parentView.addView(baseView, layoutParams)
    }

    /**
     * Inset by edgeMargin + 24 on both sides, which is 32 px in portrait and 60 px in landscape.
     * onDisplayTypeChanged recomputes these.
     */
    private fun addRestartControls() {
        val baseView = MobileRestartControlsView(parentView, viewModel)
        restartControls = MobileRestartControlsComponent(baseView)

        val layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).constrainToParent()
        layoutParams.leftMargin = edgeMargin + 24
        layoutParams.rightMargin = edgeMargin + 24
        parentView.addView(baseView, layoutParams)
    }

    private fun addLoading() {
        val baseView = LoadingView(parentView, viewModel)
        loading = LoadingComponent(baseView)

        val layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).constrainToParent()
        parentView.addView(baseView, layoutParams)
    }

    /**
     * Builds a full-width container that holds the close button at its start and the top bar
     * stretched from the close button's end to the container's end.
     */
    private fun addTopBar() {
        val topBarContainer = ConstraintLayout(parentView.context).apply {
            id = R.id.component_top_bar_container
        }
        this.topBarContainer = topBarContainer

        val containerLayoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        }

        val closeButtonView = MobileCloseButtonView(parentView, viewModel).apply {
            id = R.id.component_close
        }
        close = MobileCloseButtonComponent(closeButtonView)

        val closeButtonLayoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            startToStart = topBarContainer.id
            topToTop = topBarContainer.id
            bottomToBottom = topBarContainer.id
            topMargin = if (isLandscape) LANDSCAPE_TOP_EDGE_MARGIN_PX else PORTRAIT_EDGE_MARGIN_PX
            leftMargin = if (isRtl) { 0 } else {
                edgeMargin - 12
            }
        }

        val topBarView = MobileTopBarView(parentView, viewModel)
        topBar = MobileTopBarComponent(topBarView)

        // Width 0 means match-constraint, so the top bar fills the space between the close button
        // and the container end, minus edgeMargin on each side.
        val topBarLayoutParams = ConstraintLayout.LayoutParams(0, WRAP_CONTENT).apply {
            startToEnd = closeButtonView.id
            endToEnd = topBarContainer.id
            topToTop = topBarContainer.id
            topMargin = if (isLandscape) LANDSCAPE_TOP_EDGE_MARGIN_PX else PORTRAIT_EDGE_MARGIN_PX
            leftMargin = edgeMargin
            rightMargin = edgeMargin
        }

        // The top bar joins the container now, while the close button and the container itself are
        // attached in the posted runnable. The top bar's startToEnd references the close button by
        // id before the button is a child.
        topBarContainer.addView(topBarView, topBarLayoutParams)

        // Deferred to the parent view's message queue
        parentView.post {
            topBarContainer.addView(closeButtonView, closeButtonLayoutParams)
            parentView.addView(topBarContainer, containerLayoutParams)
        }
    }

    /**
     * The container is forced LTR so its constraints do not mirror. It holds the screen controls
     * at the end, the time bar filling the rest, the now-playing view above the time bar, and
     * later the skip marker.
     */
    private fun addBottomBar() {
        val bottomBarContainer = ConstraintLayout(parentView.context).apply {
            id = R.id.component_bottom_bar_container
            layoutDirection = View.LAYOUT_DIRECTION_LTR
            setBackgroundColor(Color.TRANSPARENT)
        }
        this.bottomBarContainer = bottomBarContainer

        val containerLayoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }

        // Same values as updateTimeBarMarginBottom but without the portrait check, which the
        // params below apply through isLandscape.
        val barBottomMargin = when {
            hasPlaylist -> 96
            else -> edgeMargin - 12
        }
        // bottomBarContainer was assigned just above, so this resolves a real dimension instead of
        // the 0 fallback.
        val timeBarHeight = getTimeBarHeight()

        val screenControlsView = MobileScreenControlsView(parentView, viewModel).apply {
            id = R.id.component_screen_controls
        }
        screenControls = MobileScreenControlsComponent(screenControlsView)

        // Its height equals the time bar height, and it shares the time bar's bottom margin, so
        // the two bottoms align.
        val screenControlsLayoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, timeBarHeight).apply {
            endToEnd = bottomBarContainer.id
            bottomToBottom = bottomBarContainer.id
            rightMargin = edgeMargin
            bottomMargin = if (isLandscape) barBottomMargin else 0
        }
        bottomBarContainer.addView(screenControlsView, screenControlsLayoutParams)

        val timeBarView = MobileTimeBarView(parentView, viewModel).apply {
            id = R.id.component_time_bar
        }
        timeBar = MobileTimeBarComponent(timeBarView)

        // Match-constraint width from the container start to the screen controls' start, so the
        // time bar takes whatever width the controls leave.
        val timeBarLayoutParams = ConstraintLayout.LayoutParams(0, WRAP_CONTENT).apply {
            startToStart = bottomBarContainer.id
            endToStart = screenControlsView.id
            bottomToBottom = bottomBarContainer.id
            bottomMargin = if (isLandscape) barBottomMargin else 0
            leftMargin = edgeMargin
        }

        val timeOffset = rootView.context.dpToPx(TIME_BAR_OFFSET_DP.toFloat())

        // Created against rootView but added to bottomBarContainer. Its own layout direction
        // follows isRtl even though the container is LTR.
        val nowPlayingView = MobileNowPlayingView(rootView, viewModel).apply {
            layoutDirection = if (isRtl) {
                View.LAYOUT_DIRECTION_RTL
            } else {
                View.LAYOUT_DIRECTION_LTR
            }
        }
        nowPlaying = NowPlayingComponent(nowPlayingView)


        val nowPlayingLayoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            startToStart = bottomBarContainer.id
            endToEnd = bottomBarContainer.id
            timeBar.view?.let { timeBarView ->
                bottomToBottom = timeBarView.id
            }
            horizontalBias = 0f
            leftMargin = if (isRtl) { 0 }
                else {
                    edgeMargin + timeOffset
                }
            rightMargin = if (isRtl) {
                    edgeMargin + timeOffset
                } else { 0 }
            // For example, with a 40 px time bar at a density where 11 dp is 33 px, the view's
            // bottom sits 73 px above the time bar's bottom.
            bottomMargin = rootView.context.dpToPx(11f) + timeBarHeight
        }
        bottomBarContainer.addView(nowPlayingView, nowPlayingLayoutParams)

        // Deferred to the parent view's message queue
        parentView.post {
            parentView.addView(bottomBarContainer, containerLayoutParams)
            bottomBarContainer.addView(timeBarView, timeBarLayoutParams)
        }
    }

    /**
     * Picks the advanced height only when both flags hold. It returns 0 while bottomBarContainer
     * is null, that is, before addBottomBar has run.
     */
    private fun getTimeBarHeight(): Int =
        bottomBarContainer?.resources?.getDimensionPixelSize(
            if (hasAdvancedAnnotation && isLandscape) {
                R.dimen.advance_time_bar_height
            } else {
                R.dimen.simple_time_bar_height
            }
        ) ?: 0

    /**
     * Inserted at index 1 of rootView, above its first child. addWatermarkLabel later inserts at
     * the same index, which pushes this view to index 2, so the label ends up beneath it.
     */
    private fun addWatermarkImage() {
        val baseView = WatermarkImageView(rootView, contentView, viewModel)
        watermarkImage = WatermarkImageComponent(baseView)

        val layoutParams = CoordinatorLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        rootView.addView(baseView, 1, layoutParams)
    }

    private fun addWatermarkLabel() {
        val baseView = WatermarkLabelView(rootView, viewModel)
        watermarkLabel = WatermarkLabelComponent(baseView)

        val layoutParams = CoordinatorLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        rootView.addView(baseView, 1, layoutParams)
    }

    /**
     * Created with rootView but added to parentView. The fixed 60 dp width with start, end and top
     * constraints centres it horizontally, and its top margin is 8 dp converted plus 24 raw
     * pixels.
     */
    private fun addChannelLogo() {
        val baseView = MobileChannelLogoView(rootView, viewModel)
        val context: Context = baseView.context
        channelLogo = MobileChannelLogoComponent(baseView)

        val layoutParams = ConstraintLayout.LayoutParams(context.dpToPx(60f), WRAP_CONTENT)
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.topMargin = context.dpToPx(8f) + 24
        parentView.addView(baseView, layoutParams)
    }

    /**
     * The playlist goes into rootView rather than parentView so that its CoordinatorLayout
     * behavior can act on it. The behavior starts enabled only in landscape with a playlist.
     */
    private fun addPlaylist() {
        val context = rootView.context
        val baseView = MobilePlaylistView(rootView, viewModel)
        playlist = MobilePlaylistComponent(baseView)

        bottomSheetBehavior = MobileBottomSheetBehavior<View>(context, isLandscape && hasPlaylist)

        val layoutParams = CoordinatorLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        layoutParams.behavior = bottomSheetBehavior

        rootView.addView(baseView, layoutParams)

        val timeOffset = context.dpToPx(TIME_BAR_OFFSET_DP.toFloat())
        // Landscape example: 36 + dpToPx(10) on the left, right and bottom, and 0 on top.
        playlist.setListPadding(edgeMargin + timeOffset, 0, edgeMargin + timeOffset, edgeMargin + timeOffset)
    }

    /**
     * Returns without adding anything if the bottom bar container is missing; in init,
     * addBottomBar has already set it.
     */
    private fun addSkipMarker() {
        // Anchored to the time bar inside the bottom bar container
        val bottomBarContainer = bottomBarContainer ?: return
        val context = rootView.context

        val baseView = MobileSkipMarkerView(rootView, viewModel)
        baseView.layoutDirection =
            if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        skipMarker = SkipMarkerComponent(baseView)

        val offset = context.dpToPx(TIME_BAR_OFFSET_DP.toFloat())

        val layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        layoutParams.endToEnd = bottomBarContainer.id
        timeBar.view?.let { timeBarView ->
            layoutParams.bottomToBottom = timeBarView.id
        }
        layoutParams.leftMargin = edgeMargin + offset
        layoutParams.rightMargin = edgeMargin + offset
        // The bottom sits 55 dp above the time bar's bottom; goneBottomMargin applies 12 dp
        // instead when the time bar is GONE.
        layoutParams.bottomMargin = context.dpToPx(55f)
        layoutParams.goneBottomMargin = context.dpToPx(12f)
        bottomBarContainer.addView(baseView, layoutParams)
    }

    /**
     * The direction is set once here; onDisplayTypeChanged does not update it.
     */
    private fun addAudioLabel() {
        val baseView = AudioLabelView(rootView, viewModel)
        baseView.layoutDirection = if (isRtl) {
           View.LAYOUT_DIRECTION_RTL
        } else {
            View.LAYOUT_DIRECTION_LTR
        }
        audioLabel = AudioLabelComponent(baseView)

        val layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).constrainToParent()
        parentView.addView(baseView, layoutParams)
    }

    private fun addAudioBackground() {
        val baseView = AudioBackgroundDimView(rootView, viewModel)
        audioBackground = AudioBackgroundDimComponent(baseView)

        val layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).constrainToParent()
        parentView.addView(baseView, layoutParams)
    }


    // ------------------------------------------------------------------------------------------ //
    // Utility
    // ------------------------------------------------------------------------------------------ //

    private fun ConstraintLayout.LayoutParams.constrainToParent() = apply {
        // Returns the same params after pinning all four edges to the parent, so a WRAP_CONTENT
        // view is centred and a MATCH_PARENT view fills the parent.
        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
    }

    /**
     * Applies the block only when the component has a view whose params are
     * ConstraintLayout.LayoutParams; otherwise nothing happens. The params are changed in place
     * without a setLayoutParams call.
     */
    private fun updateConstraintLayoutParam(
        component: BaseComponent<*>,
        update: ConstraintLayout.LayoutParams.() -> Unit
    ) {
        (component.view?.layoutParams as? ConstraintLayout.LayoutParams)?.update()
    }

    /**
     * Same as above for any MarginLayoutParams, which covers both the ConstraintLayout and the
     * CoordinatorLayout params used in this class.
     */
    private fun updateMarginLayoutParam(
        component: BaseComponent<*>,
        update: ViewGroup.MarginLayoutParams.() -> Unit
    ) {
        (component.view?.layoutParams as? ViewGroup.MarginLayoutParams)?.update()
    }

}

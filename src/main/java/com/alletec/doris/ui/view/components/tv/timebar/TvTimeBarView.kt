/*
 * A TV playback time bar that draws the position bar, time labels, seek labels, a thumbnail
 * preview and a go-to-live button, and turns D-pad input into seeks. Player progress comes in
 * through update() and setIsOnLiveEdge(). Key events and left/right focus moves are fed to a
 * TvSeekGestureHandler, whose callbacks update this view and are passed on to the
 * ISeekableTimeBarComponent.Output set by setOutput(). The shared isScrubbing flag sits between
 * the two paths: while it is true, player updates are stored but no longer move the bar or the
 * time text. The lateinit views are assigned in init(), so every other method depends on it having
 * run first.
 */
package com.alletec.doris.ui.view.components.tv.timebar

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.ui.DefaultTimeBar
import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.components.shared.timebar.base.ISeekableTimeBarComponent
import com.alletec.doris.ui.view.plugin.tv.TvSeekGestureHandler
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.ScreenUtils
import com.alletec.doris.utils.getColorCompat
import com.alletec.doris.utils.isActionUp
import com.alletec.doris.utils.isCenterButton
import kotlin.math.abs

class TvTimeBarView(
    parent: ViewGroup,
    viewModel: DorisViewModel
): BaseView(parent, viewModel) {

    /**
     * Receives seek, tap and go-live events; while it is null, every forwarded call is skipped by
     * the safe calls.
     */
    private var output: ISeekableTimeBarComponent.Output? = null

    private lateinit var timeBar: TvAccessibleTimeBar
    private lateinit var previewImageView: TvPreviewImageView
    private lateinit var currentTimeTextView: TextView
    private lateinit var timeTextView: TextView
    private lateinit var fastSeekToolTipTextView: TextView
    private lateinit var seekLabelContainer: LinearLayout
    private lateinit var seekLabelView: TextView
    private lateinit var fastSeekIndicatorView: ProgressiveSeekArrowsView
    private lateinit var seekIndicatorView: ImageView
    private lateinit var goToLiveView: RelativeLayout
    private lateinit var liveTextView: TextView

    /**
     * Created in initSeekGestureHandler; feedKeyEvent returns false while it is still null.
     */
    private var seekGestureHandler: TvSeekGestureHandler? = null

    // Player state
    private var windowStartTimeMs: Long = C.TIME_UNSET
    /**
     * Last known play position in ms. It comes from update() when no seek is running and from the
     * seek callbacks while one is. It seeds the gesture handler and places the seek label.
     */
    private var currentPosition: Long = 0L
    private var bufferedPosition: Long = 0L
    private var duration: Long = 0L
    /**
     * Changed only through setIsOnLiveEdge; when true, update() draws the playhead at duration
     * instead of currentPosition.
     */
    private var isOnLiveEdge: Boolean = false
    /**
     * Set by seek or fast-seek start and cleared by commit, end or a focus loss; update() checks
     * it before touching the position.
     */
    private var isScrubbing: Boolean = false

    // Fast seek direction
    private var fastSeekDirection: Int = 1

    /**
     * Bound to the main looper, so the hide runnable always touches views on the UI thread; its
     * queue is cleared in onDetachedFromWindow.
     */
    private val seekLabelHandler = Handler(Looper.getMainLooper())
    /**
     * Hides every seek overlay in one step, the preview thumbnail included.
     */
    private val hideSeekLabelRunnable = Runnable {
        seekLabelContainer.visibility = View.GONE
        fastSeekIndicatorView.visibility = View.GONE
        seekIndicatorView.visibility = View.GONE
        previewImageView.visibility = View.GONE
    }

    private val isLive: Boolean
        get() = viewModel.mediaViewModel.videoType.isLive

    private val hasDvr: Boolean
        get() = viewModel.mediaViewModel.videoType == VideoType.LIVE_WITH_DVR

    private val isRtl: Boolean
        get() = viewModel.screenStateViewModel.isLayoutDirectionRtl

    /**
     * Both conditions must hold: the toggle is on and the metadata marks the content as EPG live.
     */
    private fun usesEpgLiveTimePattern(): Boolean =
        viewModel.togglesViewModel.isEpgLiveTimePatternEnabled && viewModel.metadataViewModel.isEpgLive

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_time_bar, this, true)

        timeBar = findViewById(R.id.timeBar)
        // Sends a synthetic DPAD_CENTER down/up pair, so an accessibility click goes through
        // dispatchKeyEvent and the same tap handling as a remote press.
        timeBar.setOnAccessibilityClick {
            dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
            dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        }
        // Posted instead of called directly, so the scrubber is hidden after the current init pass
        // ends.
        timeBar.post {
            timeBar.hideScrubber(false)
        }
        // Sets the step DefaultTimeBar itself moves per key press, here 10 seconds.
        timeBar.setKeyTimeIncrement(KEY_TIME_INCREMENT_MS)
        timeBar.setPlayedColor(viewModel.styleViewModel.accentColor)
        timeBar.setAdMarkerColor(viewModel.styleViewModel.adColor)
        timeBar.setPlayedAdMarkerColor(viewModel.styleViewModel.playedAdColor)
        // Unplayed and buffered use the same color, so buffered progress does not show as a
        // separate band.
        timeBar.setUnplayedColor(getColorCompat(R.color.color_tv_seek_bar_live_un_played))
        timeBar.setBufferedColor(getColorCompat(R.color.color_tv_seek_bar_live_un_played))

        previewImageView = findViewById(R.id.previewImageView)
        currentTimeTextView = findViewById(R.id.currentTimeTextView)
        timeTextView = findViewById(R.id.timeTextView)
        fastSeekToolTipTextView = findViewById(R.id.fastSeekToolTipTextView)
        seekLabelContainer = findViewById(R.id.seekLabelContainer)
        // Mirrors the player's layout direction onto the label container only.
        seekLabelContainer.layoutDirection = if (isRtl) { View.LAYOUT_DIRECTION_RTL } else { View.LAYOUT_DIRECTION_LTR }
        seekLabelView = findViewById(R.id.seekLabelView)
        fastSeekIndicatorView = findViewById(R.id.fastSeekIndicatorView)
        seekIndicatorView = findViewById(R.id.seekIndicatorView)

        goToLiveView = findViewById(R.id.liveRelativeLayout)
        liveTextView = findViewById(R.id.liveTextView)
        liveTextView.text = translation["goLive"]

        goToLiveView.setOnClickListener {
            output?.onGoToLive()
        }

        initSeekGestureHandler()
    }

    private fun initSeekGestureHandler() {
        // Each callback below first updates local state and the bar, then forwards the event to
        // output with the current duration.
        seekGestureHandler = TvSeekGestureHandler(viewModel)
        seekGestureHandler?.setOutput(object : TvSeekGestureHandler.Output {

            // Setting isScrubbing here stops update() from moving the bar back to the player
            // position while the user is still seeking.
            override fun onSeekStarted(pressCount: Int, accumulatedOffsetMs: Long, position: Long) {
                isScrubbing = true
                currentPosition = position
                timeBar.setPosition(position)
                showSeekLabel(accumulatedOffsetMs)
                updateTimeTextView(position, duration)
                output?.onSeekStarted(pressCount, accumulatedOffsetMs, position, duration)
            }

            override fun onSeekUpdated(pressCount: Int, accumulatedOffsetMs: Long, position: Long) {
                currentPosition = position
                timeBar.setPosition(position)
                showSeekLabel(accumulatedOffsetMs)
                updateTimeTextView(position, duration)
                output?.onSeekUpdated(pressCount, accumulatedOffsetMs, position, duration)
            }

            // Clears scrubbing before forwarding, so the next update() shows the real player
            // position again.
            override fun onSeekCommitted(position: Long, duration: Long) {
                isScrubbing = false
                hideSeekLabel()
                output?.onSeekCommitted(position, duration)
            }

            override fun onSeekThresholdReached(accumulatedOffsetMs: Long) {
                output?.onSeekThresholdReached(accumulatedOffsetMs)
            }

            override fun onFastSeekStarted(direction: Int, speed: Int) {
                isScrubbing = true
                // Stored because the speed-change and position callbacks don't pass a direction.
                fastSeekDirection = direction
                showFastSeekLabel(direction, speed)
                showFastSeekToolTip(speed)
                output?.onFastSeekStarted(direction, speed)
            }

            override fun onFastSeekSpeedChanged(speed: Int) {
                showFastSeekLabel(fastSeekDirection, speed)
                // Any speed change removes the first-use tooltip shown at speed 1.
                hideFastSeekToolTip()
                output?.onFastSeekSpeedChanged(fastSeekDirection, speed)
            }

            override fun onFastSeekPosition(position: Long, speed: Int) {
                currentPosition = position
                timeBar.setPosition(position)
                showFastSeekLabel(fastSeekDirection, speed)
                updateTimeTextView(position, duration)
                output?.onFastSeekPosition(position, speed)
            }

            override fun onFastSeekEnded(position: Long) {
                isScrubbing = false
                // Keeps the final fast-seek position so the next key press starts from there, even
                // before update() arrives.
                currentPosition = position
                hideSeekLabel()
                hideFastSeekToolTip()
                output?.onFastSeekEnded(position)
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Set on attach and cleared on detach. Losing focus cancels any seek in progress, so no
        // scrubbing state or label outlives the focus.
        timeBar.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                timeBar.showScrubber()
            } else {
                timeBar.hideScrubber(false)
                hideSeekLabel()
                cancelOngoingSeek()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timeBar.setOnFocusChangeListener(null)
        // Stops any running gesture and drops pending hide runnables, so none runs against a
        // detached view.
        seekGestureHandler?.cancel()
        seekLabelHandler.removeCallbacksAndMessages(null)
    }

    fun setOutput(output: ISeekableTimeBarComponent.Output?) {
        this.output = output
    }

    fun requestTimeBarFocus() {
        timeBar.requestFocus()
    }

    fun feedKeyEvent(event: KeyEvent): Boolean {
        // Seeds the handler with the latest position and duration before each event, so a new seek
        // starts from the current point.
        seekGestureHandler?.setCurrentPosition(currentPosition, duration)
        return seekGestureHandler?.feedKeyEvent(event) ?: false
    }

    fun updateTimeBarVisibility() {
        val videoType = viewModel.mediaViewModel.videoType
        // INVISIBLE rather than GONE keeps the bar's space in the layout for live streams without
        // DVR.
        timeBar.visibility = if (videoType.isLiveWithoutDvr) { View.INVISIBLE } else { View.VISIBLE }
        // Time texts appear only for VOD or under the EPG live pattern; DVR live hides them.
        timeTextView.visibility = if (videoType.isVod || usesEpgLiveTimePattern()) { View.VISIBLE } else { View.GONE }
        currentTimeTextView.visibility = if (videoType.isVod || usesEpgLiveTimePattern()) { View.VISIBLE } else { View.GONE }
    }

    fun update(windowStartTimeMs: Long, currentPosition: Long, bufferedPosition: Long, duration: Long) {
        this.windowStartTimeMs = windowStartTimeMs
        this.duration = duration
        // While scrubbing, an incoming position such as 120000 is ignored, so the seek target
        // shown on the bar stays in place.
        if (!isScrubbing) { this.currentPosition = currentPosition }
        this.bufferedPosition = bufferedPosition

        if (!isScrubbing) { updateTimeTextView(currentPosition, duration) }

        // The buffered position is stored even while scrubbing, but the play position, time text
        // and bar are only updated when no seek is in progress.
        if (!isScrubbing) {
            // At the live edge the playhead is pinned to the end, e.g. duration 3600000 draws at
            // 3600000 whatever currentPosition says.
            timeBar.setPosition(if (this.isOnLiveEdge) { duration } else { currentPosition })
            timeBar.setBufferedPosition(bufferedPosition)
            timeBar.setDuration(duration)

            updateLiveEdgeUi(isOnLiveEdge)
        }
    }

    fun updateAdMarkers(adGroupTimesMs: LongArray?, playedAdGroups: BooleanArray?) {
        // The marker count is the array length, or 0 when there are no markers.
        timeBar.setAdGroupTimesMs(adGroupTimesMs, playedAdGroups, adGroupTimesMs?.size ?: 0)
    }

    fun showPreview(bitmap: Bitmap?, position: Long) {
        // A null bitmap leaves the preview as it was instead of clearing it.
        if (bitmap == null) return

        previewImageView.visibility = View.VISIBLE
        // Deferred so the image width used for centering is read after the bitmap is set and the
        // view is visible.
        previewImageView.post {
            previewImageView.showBif(bitmap)
            previewImageView.x = calculateThumbCenteredX(timeBar, previewImageView, duration, position)
        }
    }

    fun setIsOnLiveEdge(isOnLiveEdge: Boolean) {
        this.isOnLiveEdge = isOnLiveEdge
        updateLiveEdgeUi(isOnLiveEdge)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only while the bar has focus: the gesture handler gets the key first, and an unconsumed
        // center release counts as a tap.
        if (timeBar.isFocused) {
            if (feedKeyEvent(event)) { return true }
            if (event.isActionUp && event.isCenterButton) {
                output?.onTimeBarTap()
                return true
            }
        }

        return super.dispatchKeyEvent(event)
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        // A left or right focus move off the bar becomes a synthetic key press. Returning timeBar
        // keeps focus on the bar instead of leaving it.
        if (timeBar.isFocused) {
            when (direction) {
                View.FOCUS_LEFT -> {
                    feedKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
                    feedKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT))
                    return timeBar
                }
                View.FOCUS_RIGHT -> {
                    feedKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
                    feedKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT))
                    return timeBar
                }
            }
        }
        return super.focusSearch(focused, direction)
    }

    override fun onVideoTypeChanged(videoType: VideoType) {
        super.onVideoTypeChanged(videoType)
        updateTimeBarVisibility()
        // Refreshes the text with the stored position, because the chosen time format depends on
        // the video type.
        updateTimeTextView(currentPosition, duration)
    }

    override fun onMetadataViewModelChanged() {
        updateTimeBarVisibility()
        updateTimeTextView(currentPosition, duration)
    }

    private fun showSeekLabel(offsetMs: Long) {
        // Integer division truncates; an offset of -15500 shows "15" with the rewind icon.
        val seconds = abs(offsetMs) / 1000
        seekLabelView.text = "$seconds ${viewModel.translationViewModel["seconds"]}"
        // A zero offset counts as forward.
        val iconRes = if (offsetMs >= 0) { R.drawable.ic_forward_white } else { R.drawable.ic_rewind_white }
        seekIndicatorView.setImageResource(iconRes)
        seekIndicatorView.visibility = View.VISIBLE
        fastSeekIndicatorView.visibility = View.GONE
        positionSeekLabelContainer()
    }

    private fun showFastSeekLabel(direction: Int, speed: Int) {
        // Speed 4 shows "4x" and fills four arrows in the indicator.
        seekLabelView.text = "${speed}x"
        seekLabelView.setCompoundDrawables(null, null, null, null)
        fastSeekIndicatorView.direction =
            if (direction == -1) ProgressiveSeekArrowsView.Direction.BACKWARD
            else ProgressiveSeekArrowsView.Direction.FORWARD
        fastSeekIndicatorView.filledCount = speed
        seekIndicatorView.visibility = View.GONE
        fastSeekIndicatorView.visibility = View.VISIBLE
        positionSeekLabelContainer()
    }

    private fun positionSeekLabelContainer() {
        // Hide until layout is ready to avoid wrong position flash
        seekLabelContainer.visibility = View.INVISIBLE

        // Positions at once when the container already has a valid width; otherwise it waits for a
        // layout pass.
        if (seekLabelContainer.isLaidOut && !seekLabelContainer.isLayoutRequested) {
            seekLabelContainer.x = calculateThumbCenteredX(timeBar, seekLabelContainer, duration, currentPosition)
            seekLabelContainer.visibility = View.VISIBLE
        } else {
            // View hasn't been laid out yet;
            // wait for layout to get correct width, then position
            seekLabelContainer.addOnLayoutChangeListener(
                object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        // Removed first so the listener fires only once. It reads currentPosition
                        // at layout time, not at the moment of the call.
                        v.removeOnLayoutChangeListener(this)
                        seekLabelContainer.x = calculateThumbCenteredX(timeBar, seekLabelContainer, duration, currentPosition)
                        seekLabelContainer.visibility = View.VISIBLE
                    }
                }
            )
        }
    }

    private fun hideSeekLabel() {
        // Removing before posting keeps at most one hide queued. A delay of 0 still defers hiding
        // to a later main-loop turn.
        seekLabelHandler.removeCallbacks(hideSeekLabelRunnable)
        seekLabelHandler.postDelayed(hideSeekLabelRunnable, 0)
    }

    private fun showFastSeekToolTip(speed: Int) {
        // The tooltip appears only when fast seek starts at speed 1, and only while the shared
        // flag says it hasn't been shown yet.
        if (speed != 1) { return }
        if (viewModel.toolTipsViewModel.isFastSeekToolTipShown) { return }

        fastSeekToolTipTextView.text = viewModel.translationViewModel["skipSpeedTooltip"]
        fastSeekToolTipTextView.visibility = View.VISIBLE
        viewModel.toolTipsViewModel.isFastSeekToolTipShown = true
    }

    private fun hideFastSeekToolTip() {
        fastSeekToolTipTextView.visibility = View.GONE
    }

    /** Cancel any pending seek when focus leaves the timebar. */
    private fun cancelOngoingSeek() {
        // Cancels the handler first, so it sends no further callbacks after scrubbing is cleared.
        seekGestureHandler?.cancel()
        isScrubbing = false
        hideSeekLabel()
        hideFastSeekToolTip()
    }

    /**
     * Calculate center X coordinate for a child view positioned over the timebar,
     * offset to align with the thumb's center.
     */
    private fun calculateThumbCenteredX(timeBar: DefaultTimeBar, childView: View, duration: Long, position: Long): Float {
        // Returns the bar's left edge when the bar has no width or the duration is 0, which also
        // avoids dividing by zero.
        if (timeBar.width == 0 || duration == 0L) { return timeBar.x }

        val horizontalPadding = (timeBar.paddingLeft + timeBar.paddingRight).toFloat()
        // The thumb is taken as 16dp wide, converted to pixels for the child's screen density.
        val thumbWidth = ScreenUtils.dpToPx(childView.context, 16f)
        val adjustedWidth = timeBar.width - horizontalPadding - thumbWidth
        val progress = position.toFloat() / duration
        // Example: bar x 0, width 1000, paddings 20+20, thumb 40px, progress 0.5. adjustedWidth is
        // 920, so thumbX = 0+40+460+20 = 520, and a 100px child gets centeredX 470.
        val thumbX = timeBar.x + horizontalPadding + adjustedWidth * progress + thumbWidth / 2
        val centeredX = thumbX - childView.width / 2

        // Clamped so the child stays within the bar's horizontal span near either end.
        return centeredX.coerceIn(timeBar.x, timeBar.x + timeBar.width - childView.width)
    }

    /** Update live edge UI. */
    private fun updateLiveEdgeUi(isOnLiveEdge: Boolean) {
        // Tells the bar to hold the playhead at its end while at the live edge.
        timeBar.setKeepPlayHeadAtEnd(isOnLiveEdge)

        // Non-live content always gets the default colors and no go-live button, whatever the edge
        // flag says.
        if (!isLive) {
            goToLiveView.visibility = View.GONE
            timeBar.setPlayedColor(viewModel.styleViewModel.accentColor)
            timeBar.setUnplayedColor(getColorCompat(R.color.color_tv_seek_bar_live_un_played))
            timeBar.setBufferedColor(getColorCompat(R.color.color_tv_seek_bar_live_un_played))
            return
        }

        // The go-live button appears only for DVR streams that are behind the live edge.
        goToLiveView.visibility = if (hasDvr && !isOnLiveEdge) { View.VISIBLE } else { View.GONE }

        // At the live edge the whole bar is drawn in the accent color; behind it, played and
        // unplayed parts take the live colors.
        if (isOnLiveEdge) {
            timeBar.setPlayedColor(viewModel.styleViewModel.accentColor)
            timeBar.setUnplayedColor(viewModel.styleViewModel.accentColor)
            timeBar.setBufferedColor(viewModel.styleViewModel.accentColor)
        } else {
            timeBar.setPlayedColor(getColorCompat(R.color.color_tv_seek_bar_live_played))
            timeBar.setUnplayedColor(getColorCompat(R.color.color_tv_seek_bar_live_un_played))
            timeBar.setBufferedColor(getColorCompat(R.color.color_tv_seek_bar_live_un_played))
        }
    }

    /** Update time text views. */
    private fun updateTimeTextView(currentPosition: Long, duration: Long) {
        // For live without DVR the text is left untouched unless the EPG pattern is in use.
        if (viewModel.mediaViewModel.videoType.isLiveWithoutDvr && !usesEpgLiveTimePattern()) { return }

        val styleViewModel = viewModel.styleViewModel
        val metadataViewModel = viewModel.metadataViewModel

        if (usesEpgLiveTimePattern()) {
            // Absolute wall-clock time of the playhead. It uses the window start when known,
            // otherwise the program start plus position, otherwise the device clock when there is
            // no program start.
            val absoluteNow = if (windowStartTimeMs == C.TIME_UNSET) {
                if (metadataViewModel.startDate <= 0) {
                    System.currentTimeMillis()
                } else {
                    metadataViewModel.startDate + currentPosition
                }
            } else {
                windowStartTimeMs + currentPosition
            }

            // Elapsed time is measured from the program start when there is one. Remaining time
            // counts to the program end, e.g. end 10000 minus now 4000 gives 6000.
            val position = if (metadataViewModel.startDate > 0) { absoluteNow - metadataViewModel.startDate } else { currentPosition }
            val remainingMs = metadataViewModel.endDate - absoluteNow

            currentTimeTextView.text = styleViewModel.currentTimeFormatter.format(position)
            timeTextView.text = styleViewModel.remainingTimeFormatter.format(remainingMs)
        } else if (hasDvr) {
            // Shows the offset behind live: duration 3600000 and position 3540000 give -60000.
            // min() caps it at 0, and an unknown or zero duration gives 0.
            val relativePosition = if (duration != C.TIME_UNSET && duration > 0) { Math.min(0L, currentPosition - duration) } else { 0L }
            timeTextView.text = styleViewModel.currentTimeFormatter.format(relativePosition)
        } else {
            currentTimeTextView.text = styleViewModel.currentTimeFormatter.format(currentPosition)
            // Remaining time is negative by design: position 30000 and duration 90000 pass -60000
            // to the remaining-time formatter.
            timeTextView.text = styleViewModel.remainingTimeFormatter.format(currentPosition - duration)
        }
    }

    companion object {
        /**
         * Step used by DefaultTimeBar's own key handling, set in init().
         */
        private const val KEY_TIME_INCREMENT_MS = 10000L
    }
}

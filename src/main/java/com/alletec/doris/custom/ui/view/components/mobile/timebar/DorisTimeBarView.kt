/*
 * A player time bar component that shows the scrubber, the position and duration labels, a live
 * badge, and preview thumbnails that float above the thumb. The owner pushes playback state
 * through update, setIsOnLiveEdge, setIsFullScreen and updateAdMarkers, and that state is cached
 * in fields so labels and thumb-relative placement can be recomputed locally. User scrubbing
 * arrives from DorisTimeBar through OnScrubListener while the view is attached, and is forwarded
 * with the cached duration to the Output set by setOutput. The bar's height and start margin
 * depend on whether the display is maximised and the metadata has advanced annotations.
 */
package com.alletec.doris.custom.ui.view.components.mobile.timebar

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alletec.doris.custom.ui.R
import com.alletec.doris.custom.ui.entity.annotation.Annotation
import com.alletec.doris.custom.ui.view.components.common.base.BaseView
import com.alletec.doris.custom.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.entity.VideoType
import com.alletec.doris.utils.DateTimeUtils
import com.alletec.doris.utils.dpToPx

import java.util.Formatter
import java.util.Locale

@SuppressLint("ViewConstructor")
class DorisTimeBarView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel),
    DorisTimeBar.OnScrubListener {
    private var timeBarWrapper: View? = null
    private var timeBar: DorisTimeBar? = null
    private var previewImageView: PreviewImageView? = null
    private var seekingPositionTextView: TextView? = null
    private var positionTextView: TextView? = null
    private var liveTextView: TextView? = null
    private var durationTextView: TextView? = null

    /**
     * One builder and formatter pair is reused by every DateTimeUtils.getStringForTime call here,
     * so the labels are formatted with the default locale captured at construction.
     */
    private val formatBuilder = StringBuilder()
    private val formatter = Formatter(formatBuilder, Locale.getDefault())

    // Unset time marker
    private var windowStartTimeMs = -9223372036854775807L

    /**
     * Cached by update and read by the duration label, the scrub callbacks and the thumb-relative
     * x placement.
     */
    private var duration: Long = 0
    private var currentPosition: Long = 0
    private var isOnLiveEdge = false
    private var isFullScreen = false

    private var showTotalDuration = false

    private var output: Output? = null

    /**
     * Builds the child views from component_time_bar and wires their listeners.
     */
    override fun init() {
        isFullScreen = viewModel.screenStateViewModel.displayType.isMax

        LayoutInflater.from(context).inflate(R.layout.component_time_bar, this)
        timeBarWrapper = findViewById(R.id.time_bar_wrapper)
        // timeBar is still null at this point, so only the wrapper height is set here; the start
        // margin is applied on later setIsFullScreen, setAnnotations or metadata changes.
        updateTimeBarDimensions(viewModel.metadataViewModel.hasAdvancedAnnotation())

        timeBar = findViewById<DorisTimeBar?>(R.id.timeBar)?.apply {
            setAnnotations(viewModel.metadataViewModel.annotations)
            setPlayedColor(viewModel.styleViewModel.accentColor)
            setIsFullScreen(viewModel.screenStateViewModel.displayType.isMax)
            isClickable = true
            contentDescription = translation.get("ttsSeekBar")
        }
        previewImageView = findViewById(R.id.previewImageView)
        positionTextView = findViewById(R.id.text_view_position)
        seekingPositionTextView = findViewById(R.id.text_view_seeking_position)
        liveTextView = findViewById<TextView?>(R.id.text_live)?.apply {
            text = translation.get("live").uppercase(Locale.getDefault())
            contentDescription = translation.get("ttsLiveBadge")
            // Tapping the badge requests a jump to live only when playback is behind the live
            // edge.
            setOnClickListener {
                if (!isOnLiveEdge) output?.onGoToLive()
            }
        }
        durationTextView = findViewById<TextView?>(R.id.text_view_duration)?.apply {
            setOnClickListener {
                // The duration label flips between total duration and remaining time only when
                // that toggle is enabled.
                if (viewModel.togglesViewModel.isTapToSwitchTimeLabelFormatEnabled) {
                    showTotalDuration = !showTotalDuration
                    updateDurationText()
                }
            }
        }
    }

    /**
     * The scrub listener is registered only while attached and cleared on detach, so scrub events
     * never reach a detached view.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        timeBar?.scrubListener = this
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timeBar?.scrubListener = null
    }

    override fun onMetadataViewModelChanged() {
        setAnnotations(viewModel.metadataViewModel.annotations)
    }

    fun setOutput(output: Output?) {
        this.output = output
    }

    override fun onScrubStart(position: Long) = output?.onScrubStart(position, duration) ?: Unit

    /**
     * Moves the floating time label with the thumb before the scrub position is forwarded.
     */
    override fun onScrubMove(position: Long) {
        showPositionAboveSeekThumb(position)
        return output?.onScrubMove(position, duration) ?: Unit
    }

    /**
     * Both the floating label and the preview image are hidden once scrubbing ends.
     */
    override fun onScrubStop(position: Long) {
        output?.onScrubStop(position, duration)
        seekingPositionTextView?.visibility = INVISIBLE
        previewImageView?.visibility = GONE
    }

    override fun onSnappedToAnnotation(annotation: Annotation?) {
        output?.onSnappedToAnnotation(annotation)
    }

    /**
     * LIVE_WITH_DVR keeps the seekable bar, and only plain LIVE hides it; any live type swaps the
     * duration label for the live badge.
     */
    fun show() {
        timeBar?.visibility = if (viewModel.mediaViewModel.videoType != VideoType.LIVE) VISIBLE else GONE
        durationTextView?.visibility =
            if (viewModel.mediaViewModel.videoType.isLive) GONE else VISIBLE
        liveTextView?.visibility =
            if (viewModel.mediaViewModel.videoType.isLive) VISIBLE else GONE
    }

    /**
     * Caches the window start, position and duration, refreshes all labels and then pushes the
     * state into the bar. For live content the position label is shown as time behind the end of
     * the window.
     */
    fun update(
        windowStartTimeMs: Long,
        currentPosition: Long,
        bufferedPosition: Long,
        duration: Long,
    ) {
        this.apply {
            this.windowStartTimeMs = windowStartTimeMs
            this.duration = duration
            this.currentPosition = currentPosition
        }

        positionTextView?.text =
            if (viewModel.mediaViewModel.videoType.isLive)
                "-${
                    DateTimeUtils.getStringForTime(
                        formatBuilder,
                        formatter,
                        duration - currentPosition
                    )
                }"
            else
                DateTimeUtils.getStringForTime(formatBuilder, formatter, currentPosition)

        updateDurationText()
        updateLiveTextView(this.isOnLiveEdge)

        timeBar?.apply {
            // While on the live edge the thumb is pinned to the end of the bar instead of the
            // reported position.
            setPosition(if (this@DorisTimeBarView.isOnLiveEdge) duration else currentPosition)
            setBufferedPosition(bufferedPosition)
            setDuration(duration)
            setWindowStartTimeMs(windowStartTimeMs)
        }
    }

    /**
     * Tints the badge's start compound drawable. Plain LIVE always gets the edge tint, while
     * LIVE_WITH_DVR switches between two tints depending on isOnLiveEdge. Other video types leave
     * the drawable untouched.
     */
    private fun updateLiveTextView(isOnLiveEdge: Boolean) {
        liveTextView?.let {
            if (viewModel.mediaViewModel.videoType == VideoType.LIVE)
                it.compoundDrawablesRelative[0].setTint(Color.parseColor("#FF0D0E"))
            else if (viewModel.mediaViewModel.videoType == VideoType.LIVE_WITH_DVR)
                it.compoundDrawablesRelative[0].setTint(
                    if (isOnLiveEdge)
                        Color.parseColor("#FF0D0E")
                    else
                        Color.parseColor("#FFFFFF")
                )
        }
    }

    /**
     * With duration 90000 and position 30000 the label shows "-" followed by 60000 ms formatted. A
     * position at or past the end shows "00:00" rather than a negative remainder.
     */
    private fun updateDurationText() {
        durationTextView?.text = when {
            showTotalDuration -> DateTimeUtils.getStringForTime(formatBuilder, formatter, duration)
            currentPosition >= duration -> "00:00"
            else -> "-${DateTimeUtils.getStringForTime(formatBuilder, formatter, duration - currentPosition)}"
        }
    }

    /**
     * The count passed to the bar is the full length of adGroupTimesMs.
     */
    fun updateAdMarkers(
        adGroupTimesMs: LongArray,
        playedAdGroups: BooleanArray?,
    ) = timeBar?.setAdGroupTimesMs(adGroupTimesMs, playedAdGroups, adGroupTimesMs.size) ?: Unit

    /**
     * Moves the cached position by a signed step and clamps it to the range 0..duration. For
     * example, at 5000 with a step of -10000 the position becomes 0. A clamped move updates only
     * the thumb and does not refresh the floating label.
     */
    fun updateRelativePosition(milliseconds: Long) {
        currentPosition += milliseconds

        if (currentPosition < 0L) {
            currentPosition = 0L
            timeBar?.setPosition(currentPosition)
            return
        }

        if (currentPosition > duration) {
            currentPosition = duration
            timeBar?.setPosition(currentPosition)
            return
        }

        timeBar?.setPosition(currentPosition)
        showPositionAboveSeekThumb(currentPosition)
    }

    fun setIsOnLiveEdge(isOnLiveEdge: Boolean) {
        this.isOnLiveEdge = isOnLiveEdge
        updateLiveTextView(isOnLiveEdge)
    }

    /**
     * The layout is recomputed too, because the advanced height and margin apply only to a
     * maximised display.
     */
    fun setIsFullScreen(isFullScreen: Boolean) {
        this.isFullScreen = isFullScreen
        timeBar?.setIsFullScreen(isFullScreen)
        updateTimeBarDimensions(viewModel.metadataViewModel.hasAdvancedAnnotation())
    }

    fun setAnnotations(annotations: List<Annotation>?) {
        timeBar?.setAnnotations(annotations)
        updateTimeBarDimensions(viewModel.metadataViewModel.hasAdvancedAnnotation())
    }

    /**
     * The bar height and start margin depend on the advanced-annotation flag and on whether the
     * display is maximised.
     */
    private fun updateTimeBarDimensions(isAdvancedTimeBarEnabled: Boolean) {
        // Update time bar height
        timeBarWrapper?.apply {
            layoutParams = layoutParams.apply {
                height = getTimeBarHeight(isAdvancedTimeBarEnabled)
            }
        }

        // Update time bar margin start
        timeBar?.apply {
            updateMarginStart(getTimeBarMarginStart(isAdvancedTimeBarEnabled))
        }
    }

    private fun getTimeBarHeight(isAdvancedTimeBarEnabled: Boolean): Int {
        return if (isAdvancedTimeBarEnabled && viewModel.screenStateViewModel.displayType.isMax)
            resources.getDimensionPixelSize(R.dimen.advance_time_bar_height)
        else
            resources.getDimensionPixelSize(R.dimen.simple_time_bar_height)
    }

    private fun getTimeBarMarginStart(isAdvancedTimeBarEnabled: Boolean): Int {
        return if (isAdvancedTimeBarEnabled && viewModel.screenStateViewModel.displayType.isMax)
            resources.getDimensionPixelSize(R.dimen.advance_time_bar_margin_start)
        else
            0
    }

    /**
     * Places the preview at the annotation's position on the bar, measured against the cached
     * window start. It does nothing when the annotation is null or has neither name nor thumbnail.
     * The seeking label is moved but its visibility is left unchanged.
     */
    fun showAnnotation(annotation: Annotation?) {
        if (annotation == null) return

        val title = annotation.getName()
        val thumbnailUrl = annotation.getThumbnailUrl()

        // If no relevant data is provided in the annotation - do not show preview on time bar
        if (title == null && thumbnailUrl == null) return

        val currentTimeMs = annotation.getTimeBarPosition(windowStartTimeMs)

        seekingPositionTextView?.apply {
            x = getViewPositionX(this, currentTimeMs.toFloat())
        }

        previewImageView?.let { pivImg ->
            pivImg.visibility = VISIBLE
            pivImg.x = getViewPositionX(pivImg, currentTimeMs.toFloat())
            pivImg.showAnnotation(annotation)
        }
    }

    /**
     * Frame previews are skipped while the bar is snapped to an annotation, so they do not replace
     * the annotation preview. A null bitmap hides the preview.
     */
    fun showPreview(previewImage: Bitmap?, currentTime: Long) {
        if (timeBar == null || timeBar?.isSnappedToAnnotation() == true) return

        previewImageView?.let { pivImg ->
            if (previewImage != null) {
                pivImg.visibility = VISIBLE
                pivImg.x = getViewPositionX(pivImg, currentTime.toFloat())
                pivImg.showBif(previewImage)
            } else {
                pivImg.visibility = GONE
            }
        }
    }

    fun hidePositionAboveSeekThumb() {
        seekingPositionTextView?.visibility = GONE
    }

    /**
     * The text goes to both the floating label and the position label, so the position label
     * follows the scrub rather than playback.
     */
    private fun showPositionAboveSeekThumb(position: Long) {
        val seekTimeLabel = if (viewModel.mediaViewModel.videoType.isLive) {
            "-${DateTimeUtils.getStringForTime(formatBuilder, formatter, duration - position)}"
        } else {
            DateTimeUtils.getStringForTime(formatBuilder, formatter, position)
        }

        seekingPositionTextView?.text = seekTimeLabel
        positionTextView?.text = seekTimeLabel

        seekingPositionTextView?.apply {
            visibility = VISIBLE
            x = getViewPositionX(this, position.toFloat())
        }
    }

    /**
     * Maps a playback position to a view's x so that the view is centred over the thumb and kept
     * within the bar's bounds. Take a bar at x 0, width 1000, with padding 20 on each side and 48
     * px of scrubber padding. The usable area is then 912 px wide and starts at x 44. At position
     * 30000 of 60000 that gives 456 + 44, and a 100-wide view is shifted left by 50 to x 450. The
     * result is clamped to the range 0..900.
     */
    private fun getViewPositionX(view: View, playbackPosition: Float): Float {
        if (timeBar == null) return 0f

        val timeBarX = timeBar!!.x
        val timeBarMaxX = timeBarX + timeBar!!.width
        val timeBarPaddingStart: Float = timeBar!!.paddingLeft.toFloat()
        val timeBarPaddingEnd: Float = timeBar!!.paddingRight.toFloat()
        val horizontalPadding = timeBarPaddingStart + timeBarPaddingEnd
        val scrubberPadding: Int = if (timeBar!!.scrubberPaddingDisabled) 0 else dpToPx(this, 16)
        val scrubberAreaWidth = timeBar!!.width - horizontalPadding - scrubberPadding
        val scrubberAreaXStart = timeBarX + timeBarPaddingStart + scrubberPadding / 2
        val currentScrubberPercent = playbackPosition / duration
        val currentScrubberX =
            scrubberAreaWidth * currentScrubberPercent + scrubberAreaXStart - view.width / 2

        return currentScrubberX.coerceIn(timeBarX, timeBarMaxX - view.width)
    }

    /**
     * Receives scrub events with the cached duration, annotation snaps, and go-to-live requests.
     */
    interface Output {
        fun onScrubStart(currentTime: Long, duration: Long)
        fun onScrubMove(currentTime: Long, duration: Long)
        fun onScrubStop(currentTime: Long, duration: Long)
        fun onSnappedToAnnotation(annotation: Annotation?)
        fun onGoToLive()
    }
}

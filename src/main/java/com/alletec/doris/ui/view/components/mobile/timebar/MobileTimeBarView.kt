/*
 * A mobile player time bar component that inflates its layout, wires a MobileTimeBar scrub widget,
 * position labels, a preview image and a live badge, and keeps them in step with playback. The
 * host pushes playback state through update(), which stores window start, position and duration;
 * the labels, the preview placement and relative seeking all reuse these stored values. Scrub
 * events from the bar are forwarded to an Output listener together with the last stored duration,
 * and the listener is registered only while the view is attached to a window. View fields stay
 * null until init() runs, and every use is null-guarded, so earlier calls do nothing. The time
 * label shows current or remaining time, or a live-edge offset for DVR streams, and uses EPG start
 * and end dates when that pattern is enabled.
 */
package com.alletec.doris.ui.view.components.mobile.timebar

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media3.common.C.TIME_UNSET
import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.R
import com.alletec.doris.ui.entity.annotation.Annotation
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.DateTimeUtils
import com.alletec.doris.utils.dpToPx
import java.util.Formatter
import java.util.Locale

/**
 * Acts as the scrub listener of its own MobileTimeBar and translates bar events into Output calls
 * that also carry the duration.
 */
class MobileTimeBarView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel), MobileTimeBar.OnScrubListener {

    /**
     * Each scrub callback receives the scrub position plus the duration last passed to update(),
     * so it is 0 until update() has run.
     */
    interface Output {
        fun onScrubStart(position: Long, duration: Long)
        fun onScrubMove(position: Long, duration: Long)
        fun onScrubStop(position: Long, duration: Long)
        fun onGoToLive()
        fun onSwitchTimeLabelFormat()
        fun onSnappedToAnnotation(annotation: Annotation?)
    }

    private var output: Output? = null

    private var timeTextView: TextView? = null

    private var timeBar: MobileTimeBar? = null
    private var timeBarWrapper: View? = null
    private var positionTextView: TextView? = null
    private var seekingPositionTextView: TextView? = null
    private var previewImageView: PreviewImageView? = null
    private var liveTextView: TextView? = null

    /**
     * Stays TIME_UNSET until update() supplies a window start; the EPG time helpers then fall back
     * to the metadata start date or the wall clock.
     */
    private var windowStartTimeMs: Long = TIME_UNSET
    private var duration = 0L
    /**
     * Set by update() and also shifted and clamped by updateRelativePosition().
     */
    private var currentPosition = 0L
    private var isFullScreen = false
    private var isOnLiveEdge: Boolean = false
    /**
     * Recomputed on metadata and video type changes, which discards any mode the user picked by
     * tapping.
     */
    private var timeLabelMode = TimeLabelMode.defaultTimeLabelMode(usesEpgLiveTimePattern())

    private val formatBuilder = StringBuilder()
    /**
     * One builder and formatter are shared by every DateTimeUtils call in this view.
     */
    private val formatter = Formatter(formatBuilder, Locale.getDefault())

    override fun init() {
        isFullScreen = viewModel.screenStateViewModel.displayType.isMax()

        inflate(context, R.layout.component_time_bar, this)

        timeBarWrapper = findViewById(R.id.time_bar_wrapper)
        // Height and start margin depend on advanced annotations and on the max display type.
        updateTimeBarDimensions(viewModel.metadataViewModel.hasAdvancedAnnotation())

        timeBar = findViewById<MobileTimeBar?>(R.id.timeBar)?.apply {
            viewModel.metadataViewModel.annotations.let { this.setAnnotations(it) }
            this?.setPlayedColor(viewModel.styleViewModel.accentColor)
            this?.setAdMarkerColor(viewModel.styleViewModel.adColor)
            this?.setPlayedAdMarkerColor(viewModel.styleViewModel.playedAdColor)
            this?.setIsFullScreen(viewModel.screenStateViewModel.displayType.isMax())
            this?.isClickable = true
            this?.contentDescription = translation["ttsSeekBar"]
        }

        previewImageView = findViewById(R.id.previewImageView)
        positionTextView = findViewById(R.id.text_view_position)
        seekingPositionTextView = findViewById(R.id.text_view_seeking_position)
        liveTextView = findViewById<TextView?>(R.id.text_live)?.apply {
            text = translation["live"].uppercase(Locale.getDefault())
            contentDescription = translation["ttsLiveBadge"]
            setOnClickListener {
                if (!isOnLiveEdge) {
                    output?.onGoToLive()
                }
            }
        }
        timeTextView = findViewById<TextView?>(R.id.text_view_time)?.apply {
            setOnClickListener {
                // The tap is ignored while the label shows the live-edge offset, because that text
                // does not depend on the mode.
                if (viewModel.togglesViewModel.isTapToSwitchTimeLabelFormatEnabled && !showsLiveEdgeOffset()) {
                    output?.onSwitchTimeLabelFormat()
                    // Output is notified before the local mode flips and the label is redrawn.
                    timeLabelMode = timeLabelMode.toggled()
                    updateTimeTextView()
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Clearing the listener on detach stops the bar from calling back into a view that is no
        // longer shown.
        timeBar?.setScrubListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timeBar?.setScrubListener(null)
    }

    override fun onMetadataViewModelChanged() {
        setAnnotations(viewModel.metadataViewModel.annotations)
        // Resets the mode to its default for the new metadata, then redraws the label.
        timeLabelMode = TimeLabelMode.defaultTimeLabelMode(usesEpgLiveTimePattern())
        updateTimeTextView()
    }

    fun setOutput(output: Output?) {
        this.output = output
    }

    // MobileTimeBar events

    override fun onScrubStart(position: Long) {
        output?.onScrubStart(position, duration)
    }

    override fun onScrubMove(position: Long) {
        showPositionAboveSeekThumb(position)
        output?.onScrubMove(position, duration)
    }

    override fun onScrubStop(position: Long) {
        output?.onScrubStop(position, duration)
        // INVISIBLE keeps the floating label's layout space, while the preview is removed from
        // layout with GONE.
        seekingPositionTextView?.visibility = View.INVISIBLE
        previewImageView?.visibility = View.GONE
    }

    override fun onSnappedToAnnotation(annotation: Annotation?) {
        output?.onSnappedToAnnotation(annotation)
    }

    // Public

    override fun onVideoTypeChanged(videoType: VideoType) {
        updateTimeBarVisibility()
        timeLabelMode = TimeLabelMode.defaultTimeLabelMode(usesEpgLiveTimePattern())
        updateTimeTextView()
        updateLiveTextView(isOnLiveEdge)
    }

    fun updateTimeBarVisibility() {
        val videoType = viewModel.mediaViewModel.videoType
        timeBar?.visibility = if (videoType.isLiveWithoutDvr()) View.INVISIBLE else View.VISIBLE
        timeTextView?.visibility = if (videoType.isVod() || usesEpgLiveTimePattern()) View.VISIBLE else View.GONE
        liveTextView?.visibility = if (videoType.isLive()) View.VISIBLE else View.GONE
    }

    fun update(windowStartTimeMs: Long, currentPosition: Long, bufferedPosition: Long, duration: Long) {
        this.windowStartTimeMs = windowStartTimeMs
        this.duration = duration
        this.currentPosition = currentPosition

        positionTextView?.apply {
            // Live streams show the negative distance to the window end, e.g. duration 600000 and
            // position 540000 give "-" plus the formatted 60000 ms.
            text = if (viewModel.mediaViewModel.videoType.isLive()) {
                String.format(
                    "-%s",
                    DateTimeUtils.getStringForTime(formatBuilder, formatter, duration - currentPosition)
                )
            } else {
                DateTimeUtils.getStringForTime(formatBuilder, formatter, currentPosition)
            }
        }

        updateTimeTextView()
        updateLiveTextView(isOnLiveEdge)

        timeBar?.apply {
            // On the live edge the thumb is pinned to the end of the window, whatever position was
            // reported.
            this.setPosition(if (this@MobileTimeBarView.isOnLiveEdge) duration else currentPosition)
            this.setBufferedPosition(bufferedPosition)
            this.setDuration(duration)
            this.setWindowStartTimeMs(windowStartTimeMs)
        }
    }

    fun updateAdMarkers(adGroupTimesMs: LongArray, playedAdGroups: BooleanArray?) {
        // The marker count is taken from the size of the times array.
        timeBar?.setAdGroupTimesMs(adGroupTimesMs, playedAdGroups, adGroupTimesMs.size)
    }

    /**
     * Example: with duration 10000, position 9000 and +5000 the sum 14000 is clamped to 10000;
     * only the in-range branch moves the floating label.
     */
    fun updateRelativePosition(milliseconds: Long) {
        currentPosition += milliseconds
        if (currentPosition < 0) {
            currentPosition = 0
            timeBar?.setPosition(0)
        } else if (currentPosition <= duration) {
            timeBar?.setPosition(currentPosition)
            showPositionAboveSeekThumb(currentPosition)
        } else {
            currentPosition = duration
            timeBar?.setPosition(duration)
        }
    }

    fun setIsOnLiveEdge(isOnLiveEdge: Boolean) {
        this.isOnLiveEdge = isOnLiveEdge
        updateLiveTextView(this.isOnLiveEdge)
    }

    fun setIsFullScreen(isFullScreen: Boolean) {
        this.isFullScreen = isFullScreen
        timeBar?.setIsFullScreen(isFullScreen)
        // Switching screen mode can change whether the advanced sizes apply, so dimensions are
        // recomputed.
        updateTimeBarDimensions(viewModel.metadataViewModel.hasAdvancedAnnotation())
    }

    fun setAnnotations(annotations: List<Annotation>?) {
        timeBar?.setAnnotations(annotations)
        updateTimeBarDimensions(viewModel.metadataViewModel.hasAdvancedAnnotation())
    }

    fun showAnnotation(annotation: Annotation?) {
        annotation?.let {
            // Annotations without a name and without a thumbnail show nothing.
            if (it.name != null || it.thumbnailUrl != null) {
                // The annotation's point on the bar is resolved relative to the current window
                // start, and both the label and the preview are centred on it.
                val annotationPosition: Long = it.getTimeBarPosition(windowStartTimeMs)
                seekingPositionTextView?.x = getViewPositionX(seekingPositionTextView!!, annotationPosition.toFloat())
                previewImageView?.apply {
                    visibility = View.VISIBLE
                    x = getViewPositionX(this, annotationPosition.toFloat())
                }?.showAnnotation(annotation)
            }
        }
    }


    fun showPreview(bitmap: Bitmap?, position: Long) {
        // Previews are skipped while the bar is snapped to an annotation, and also when there is
        // no bar, since null is not equal to false.
        if (timeBar?.isSnappedToAnnotation() == false) {
            previewImageView?.apply {
                bitmap?.let {
                    this.visibility = View.VISIBLE
                    this.x = getViewPositionX(this, position.toFloat())
                    showBif(it)
                } ?: apply { this.visibility = View.GONE }
            }
        }
    }

    fun hidePositionAboveSeekThumb() {
        seekingPositionTextView?.visibility = View.GONE
    }

    private fun updateTimeBarDimensions(advancedTimeBarEnabled: Boolean) {
        timeBarWrapper?.apply {
            layoutParams = layoutParams.apply {
                height = getTimeBarHeight(advancedTimeBarEnabled)
            }
        }

        timeBar?.updateMarginStart(getTimeBarMarginStart(advancedTimeBarEnabled))
    }

    private fun getTimeBarHeight(advancedTimeBarEnabled: Boolean): Int {
        // The advanced height is used only when advanced annotations exist and the display type is
        // max; every other case gets the simple height.
        return if (advancedTimeBarEnabled && viewModel.screenStateViewModel.displayType.isMax()) {
            resources.getDimensionPixelSize(R.dimen.advance_time_bar_height)
        } else {
            resources.getDimensionPixelSize(R.dimen.simple_time_bar_height)
        }
    }

    private fun getTimeBarMarginStart(advancedTimeBarEnabled: Boolean): Int {
        return if (advancedTimeBarEnabled && viewModel.screenStateViewModel.displayType.isMax()) {
            resources.getDimensionPixelSize(R.dimen.advance_time_bar_margin_start)
        } else {
            0
        }
    }

    private fun showPositionAboveSeekThumb(position: Long) {
        // The same text goes to the floating label and the fixed position label, so both match
        // during a scrub.
        val value = if (viewModel.mediaViewModel.videoType.isLive()) {
            String.format("-%s", DateTimeUtils.getStringForTime(formatBuilder, formatter, (duration - position)))
        } else {
            DateTimeUtils.getStringForTime(formatBuilder, formatter, position)
        }
        seekingPositionTextView?.text = value
        positionTextView?.text = value
        seekingPositionTextView?.apply {
            visibility = View.VISIBLE
            x = getViewPositionX(this, position.toFloat())
        }
    }

    // Centers the view above the given position, kept within the time bar bounds.
    private fun getViewPositionX(view: View, position: Float): Float {
        timeBar?.apply {
            // A zero or negative duration would make the ratio below meaningless, so the view is
            // aligned with the bar's left edge.
            if (this@MobileTimeBarView.duration <= 0.0f) {
                return x
            }
            val timeBarX = x
            val timeBarEndX = x + width
            val timeBarStartX = x + paddingLeft
            // Example: width 1000, paddings 20 and 20, and an inset of 40 give a track of 920 px;
            // at half the duration progressX is x+20+460+20-50 = x+450 for a 100 px view.
            val timeBarWidth =
                width - paddingLeft - paddingRight -
                        (if (scrubberPaddingDisabled) 0 else this@MobileTimeBarView.dpToPx(16))
            val progressX = (position / this@MobileTimeBarView.duration) * timeBarWidth + timeBarStartX +
                    ((if (scrubberPaddingDisabled) 0 else this@MobileTimeBarView.dpToPx(16)) / 2) -
                    (view.width / 2)
            val startMaxX = timeBarEndX - view.width
            // The result is clamped so the view stays inside the bar; a view wider than the bar is
            // aligned with the bar's start.
            if (startMaxX >= timeBarX) {
                return progressX.coerceIn(timeBarX, startMaxX)
            }
            return timeBarX
        } ?: return 0.0f
    }

    private fun updateLiveTextView(isOnLiveEdge: Boolean) {
        liveTextView?.let {
            val videoType = viewModel.mediaViewModel.videoType
            // Plain live streams always get one fixed tint; DVR streams switch tint depending on
            // the live edge, and other types leave the tint unchanged.
            if (videoType == VideoType.LIVE) {
                it.compoundDrawablesRelative[0].setTint(Color.parseColor("#FF0D0E"))
            } else if (videoType == VideoType.LIVE_WITH_DVR) {
                val textColor = Color.parseColor(if (!isOnLiveEdge) "#FFFFFF" else "#FF0D0E")
                it.compoundDrawablesRelative[0].setTint(textColor)
            }
        }
    }

    private fun updateTimeTextView() {
        val styleViewModel = viewModel.styleViewModel
        timeTextView?.text = when {
            // The DVR offset takes priority over the mode and is formatted with the current-time
            // formatter.
            showsLiveEdgeOffset() -> styleViewModel.currentTimeFormatter.format(liveEdgeOffsetMs())
            timeLabelMode == TimeLabelMode.CURRENT -> styleViewModel.currentTimeFormatter.format(currentTimeMs())
            else -> styleViewModel.remainingTimeFormatter.format(remainingTimeMs())
        }
    }

    /**
     * Both the toggle and EPG-live metadata are required.
     */
    private fun usesEpgLiveTimePattern() =
        viewModel.togglesViewModel.isEpgLiveTimePatternEnabled && viewModel.metadataViewModel.isEpgLive()

    private fun showsLiveEdgeOffset() =
        viewModel.mediaViewModel.videoType.isLiveWithDvr() && !usesEpgLiveTimePattern()

    private fun liveEdgeOffsetMs(): Long {
        val duration = duration
        // Example: duration 3600000 and position 3540000 give -60000; at or past the end the
        // result is 0, and an unset or non-positive duration also gives 0.
        return if (duration != TIME_UNSET && duration > 0L) minOf(0L, currentPosition - duration) else 0L
    }

    private fun remainingTimeMs(): Long {
        val metadataViewModel = viewModel.metadataViewModel
        if (!usesEpgLiveTimePattern()) {
            // Outside EPG mode this is zero or negative: the position minus the duration.
            return currentPosition - duration
        }
        // Absolute time comes from the window start, then from the program start date, and from
        // the wall clock only when neither is known.
        val absoluteTime = when {
            windowStartTimeMs != TIME_UNSET -> windowStartTimeMs + currentPosition
            metadataViewModel.startDate > 0L -> metadataViewModel.startDate + currentPosition
            else -> System.currentTimeMillis()
        }
        // Milliseconds left until the program's end date.
        return metadataViewModel.endDate - absoluteTime
    }

    private fun currentTimeMs(): Long {
        val metadataViewModel = viewModel.metadataViewModel
        if (!usesEpgLiveTimePattern()) {
            return currentPosition
        }
        val absoluteTime = when {
            windowStartTimeMs != TIME_UNSET -> windowStartTimeMs + currentPosition
            metadataViewModel.startDate > 0L -> metadataViewModel.startDate + currentPosition
            else -> System.currentTimeMillis()
        }
        // Elapsed time since the program start, e.g. window start = start date - 60000 and
        // position 120000 give 60000; without a start date the raw position is used.
        return if (metadataViewModel.startDate > 0L) absoluteTime - metadataViewModel.startDate else currentPosition
    }

    /**
     * Chooses what the tappable time label shows outside the DVR live-offset case.
     */
    enum class TimeLabelMode {
        CURRENT,
        REMAINING;

        fun toggled(): TimeLabelMode =
            if (this == CURRENT) REMAINING else CURRENT

        companion object {
            /**
             * EPG programs default to remaining time, and everything else defaults to current
             * time.
             */
            fun defaultTimeLabelMode(usesEpgLiveTimePattern: Boolean): TimeLabelMode =
                if (usesEpgLiveTimePattern) REMAINING else CURRENT
        }
    }
}

/*
 * Draws a horizontal seek bar from state the player pushes in through setters; each setter stores
 * a value and asks for a redraw. Times map to pixels through xOf, and pixels map back to times
 * through timeAt, over the span from barStart to barEnd. Touch drives a scrub: down starts it,
 * moves update the position, and up or cancel ends it. While a scrub runs, setPosition is ignored
 * so the scrubber follows the finger. Each touch position passes through snap, which may replace
 * it with a sticky annotation's time.
 */
package com.alletec.doris.ui.view.components.mobile.timebar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.alletec.doris.ui.entity.annotation.Annotation
import kotlin.math.abs

/**
 * The seek bar of the mobile players: the played, buffered and unplayed parts, ad-break markers
 * (played ones in their own colour), annotation rectangles and the scrubber. Dragging reports the
 * position under the finger to the [OnScrubListener]; near a sticky annotation the position snaps
 * to it.
 */
class MobileTimeBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    interface OnScrubListener {
        fun onScrubStart(position: Long) {}

        fun onScrubMove(position: Long) {}

        fun onScrubStop(position: Long) {}

        fun onSnappedToAnnotation(annotation: Annotation?) {}
    }

    /**
     * The sizes below are dp values multiplied by the screen density, so they are in pixels.
     */
    private val density = resources.displayMetrics.density
    private val barHeight = 4 * density
    private val scrubberRadius = 8 * density
    private val markerWidth = 4 * density
    private val snapDistance = 12 * density

    private val playedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val bufferedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x66FFFFFF }
    private val unplayedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x33FFFFFF }
    private val adMarkerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.YELLOW }
    private val playedAdMarkerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x66FFFF00 }
    private val annotationPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    private var listener: OnScrubListener? = null
    private var duration = 0L
    private var position = 0L
    private var bufferedPosition = 0L
    private var windowStartTimeMs = 0L
    private var adGroupTimesMs = LongArray(0)
    private var playedAdGroups = BooleanArray(0)
    private var annotations: List<Annotation> = emptyList()
    private var isFullScreen = false
    private var scrubberHidden = false
    private var snappedAnnotation: Annotation? = null

    /**
     * True from a touch down until up or cancel, so callers can tell that a drag is in progress.
     */
    var isScrubbing = false
        private set

    /** Without the scrubber's padding the bar runs edge to edge. */
    var scrubberPaddingDisabled = false
        set(value) {
            field = value
            invalidate()
        }

    fun setScrubListener(listener: OnScrubListener?) {
        this.listener = listener
    }

    fun setDuration(duration: Long) {
        // A negative duration is stored as 0, which turns off touch and maps every time to
        // barStart.
        this.duration = duration.coerceAtLeast(0L)
        invalidate()
    }

    fun setPosition(position: Long) {
        // While scrubbing, the finger owns the position, so player updates are dropped, not
        // queued.
        if (isScrubbing) return
        this.position = position
        invalidate()
    }

    fun setBufferedPosition(bufferedPosition: Long) {
        this.bufferedPosition = bufferedPosition
        invalidate()
    }

    fun setWindowStartTimeMs(windowStartTimeMs: Long) {
        this.windowStartTimeMs = windowStartTimeMs
        invalidate()
    }

    fun setAdGroupTimesMs(adGroupTimesMs: LongArray?, playedAdGroups: BooleanArray?, adGroupCount: Int) {
        // Example: three times with a count of 5 keep 3, and played flags [true] become [true,
        // false, false], so onDraw can index both arrays the same way.
        val count = adGroupCount.coerceAtMost(adGroupTimesMs?.size ?: 0)
        // A copy, so later changes to the caller's array do not move the markers.
        this.adGroupTimesMs = adGroupTimesMs?.copyOf(count) ?: LongArray(0)
        this.playedAdGroups = BooleanArray(count) { playedAdGroups?.getOrNull(it) == true }
        invalidate()
    }

    fun setAnnotations(annotations: List<Annotation>?) {
        this.annotations = annotations.orEmpty()
        invalidate()
    }

    fun setPlayedColor(color: Int) {
        playedPaint.color = color
        invalidate()
    }

    fun setAdMarkerColor(color: Int) {
        adMarkerPaint.color = color
        invalidate()
    }

    fun setPlayedAdMarkerColor(color: Int) {
        playedAdMarkerPaint.color = color
        invalidate()
    }

    fun setIsFullScreen(isFullScreen: Boolean) {
        this.isFullScreen = isFullScreen
        invalidate()
    }

    fun hideScrubber(hide: Boolean) {
        scrubberHidden = hide
        invalidate()
    }

    fun updateMarginStart(marginStart: Int) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.marginStart = marginStart
            layoutParams = it
        }
    }

    fun isSnappedToAnnotation(): Boolean = snappedAnnotation != null

    /**
     * Inset by the scrubber radius so the circle stays inside the view at 0 and at the end.
     */
    private val barStart: Float get() = paddingLeft + if (scrubberPaddingDisabled) 0f else scrubberRadius
    private val barEnd: Float get() = width - paddingRight - if (scrubberPaddingDisabled) 0f else scrubberRadius

    private fun xOf(timeMs: Long): Float {
        if (duration <= 0) return barStart
        // Example at density 2: a width of 200 px gives a bar from 16 to 184, so 15000 of 60000 ms
        // lands at 16 + 168 * 0.25 = 58.
        return barStart + (barEnd - barStart) * (timeMs.coerceIn(0L, duration).toFloat() / duration)
    }

    private fun timeAt(x: Float): Long {
        // A zero duration or a bar with no width maps every touch to 0.
        if (duration <= 0 || barEnd <= barStart) return 0L
        return ((x - barStart) / (barEnd - barStart) * duration).toLong().coerceIn(0L, duration)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        val top = centerY - barHeight / 2
        val bottom = centerY + barHeight / 2
        val playedX = xOf(position)
        // Drawn back to front: unplayed first, then buffered, then played on top, so each layer
        // covers the one before.
        canvas.drawRect(barStart, top, barEnd, bottom, unplayedPaint)
        canvas.drawRect(barStart, top, xOf(bufferedPosition), bottom, bufferedPaint)
        canvas.drawRect(barStart, top, playedX, bottom, playedPaint)
        adGroupTimesMs.forEachIndexed { index, time ->
            val x = xOf(time)
            canvas.drawRect(x - markerWidth / 2, top, x + markerWidth / 2, bottom, if (playedAdGroups[index]) playedAdMarkerPaint else adMarkerPaint)
        }
        // Full-screen-only annotations are skipped outside full screen. Annotation sizes are in dp
        // and are scaled by the density.
        annotations.filter { !it.isShowOnFullScreenOnly || isFullScreen }.forEach {
            val x = xOf(it.getTimeBarPosition(windowStartTimeMs))
            val half = it.rectangleHeight * density / 2
            val halfWidth = it.minWidthInDp * density / 2
            canvas.drawRect(x - halfWidth, centerY - half, x + halfWidth, centerY + half, annotationPaint)
        }
        // The scrubber grows by a quarter while dragging.
        if (!scrubberHidden && (isScrubbing || isFullScreen || isPressed || duration > 0)) {
            canvas.drawCircle(playedX, centerY, if (isScrubbing) scrubberRadius * 1.25f else scrubberRadius, playedPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets the touch go to other views. With no duration there is nothing to
        // seek.
        if (!isEnabled || duration <= 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                isScrubbing = true
                position = snap(event.x)
                listener?.onScrubStart(position)
            }
            MotionEvent.ACTION_MOVE -> if (isScrubbing) {
                position = snap(event.x)
                listener?.onScrubMove(position)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (isScrubbing) {
                isScrubbing = false
                parent?.requestDisallowInterceptTouchEvent(false)
                listener?.onScrubStop(position)
                // Only a real lift counts as a click; a cancel does not.
                if (event.actionMasked == MotionEvent.ACTION_UP) performClick()
            }
        }
        invalidate()
        // Every event on an enabled bar with a duration is consumed, even events outside a scrub.
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    /** The time under [x], or a sticky annotation's when the finger is within its snap distance. */
    private fun snap(x: Float): Long {
        // When several sticky annotations are in reach, the first one in list order wins. At
        // density 2 the reach is 24 px on either side.
        val sticky = annotations.firstOrNull {
            it.isScrubSticky && abs(xOf(it.getTimeBarPosition(windowStartTimeMs)) - x) <= snapDistance
        }
        // The listener hears only changes, including null when the finger leaves a snap zone.
        if (sticky != snappedAnnotation) {
            snappedAnnotation = sticky
            listener?.onSnappedToAnnotation(sticky)
        }
        return sticky?.getTimeBarPosition(windowStartTimeMs)?.coerceIn(0L, duration) ?: timeAt(x)
    }
}

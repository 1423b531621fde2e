package com.alletec.doris.ui.view.components.vr.timebar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.media3.ui.DefaultTimeBar
import kotlin.math.max

/**
 * The VR time bar: its bar has rounded ends, and on the live edge the play head stays at the end.
 */
class VrRoundedTimeBar(context: Context, attrs: AttributeSet?) : DefaultTimeBar(context, attrs) {

    private val barHeight: Int
    private val touchTargetHeight: Int
    private val scrubberPadding: Int
    private val clip = Path()
    private val barRect = RectF()

    private var keepPlayHeadAtEnd = false
    private var position = 0L
    private var duration = 0L

    init {
        // The same attributes and defaults DefaultTimeBar lays its bar out with.
        val density = resources.displayMetrics.density
        val a = context.obtainStyledAttributes(attrs, androidx.media3.ui.R.styleable.DefaultTimeBar)
        try {
            barHeight = a.getDimensionPixelSize(androidx.media3.ui.R.styleable.DefaultTimeBar_bar_height, (4 * density).toInt())
            touchTargetHeight = a.getDimensionPixelSize(
                androidx.media3.ui.R.styleable.DefaultTimeBar_touch_target_height, (26 * density).toInt())
            val enabled = a.getDimensionPixelSize(
                androidx.media3.ui.R.styleable.DefaultTimeBar_scrubber_enabled_size, (12 * density).toInt())
            val disabled = a.getDimensionPixelSize(androidx.media3.ui.R.styleable.DefaultTimeBar_scrubber_disabled_size, 0)
            val dragged = a.getDimensionPixelSize(
                androidx.media3.ui.R.styleable.DefaultTimeBar_scrubber_dragged_size, (16 * density).toInt())
            scrubberPadding = (max(disabled, max(enabled, dragged)) + 1) / 2
        } finally {
            a.recycle()
        }
    }

    /** While set, the play head is drawn at the end of the bar whatever the position. */
    fun setKeepPlayHeadAtEnd(keep: Boolean) {
        keepPlayHeadAtEnd = keep
        super.setPosition(if (keep) duration else position)
    }

    override fun setPosition(position: Long) {
        this.position = position
        super.setPosition(if (keepPlayHeadAtEnd) duration else position)
    }

    override fun setDuration(duration: Long) {
        this.duration = duration
        super.setDuration(duration)
        if (keepPlayHeadAtEnd) super.setPosition(duration)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The bar's band, as DefaultTimeBar centres it. Only the bar's square corners are clipped:
        // above, below and beside the bar the scrubber keeps its round shape.
        val barTop = ((h - touchTargetHeight) / 2 + (touchTargetHeight - barHeight) / 2).toFloat()
        barRect.set(
            (paddingLeft + scrubberPadding).toFloat(), barTop,
            (w - paddingRight - scrubberPadding).toFloat(), barTop + barHeight
        )
        val radius = barHeight / 2f
        clip.reset()
        clip.addRect(0f, 0f, w.toFloat(), barTop, Path.Direction.CW)
        clip.addRect(0f, barRect.bottom, w.toFloat(), h.toFloat(), Path.Direction.CW)
        clip.addRect(0f, barTop, barRect.left, barRect.bottom, Path.Direction.CW)
        clip.addRect(barRect.right, barTop, w.toFloat(), barRect.bottom, Path.Direction.CW)
        clip.addRect(barRect.left + radius, barTop, barRect.right - radius, barRect.bottom, Path.Direction.CW)
        clip.addRoundRect(barRect, radius, radius, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        if (barHeight <= 0 || barRect.isEmpty) {
            super.onDraw(canvas)
            return
        }
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
    }
}

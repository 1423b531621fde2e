/*
 * A horizontal ProgressBar that eases forward progress changes over a short animation and draws
 * small square marks at given progress values on top of the bar. Progress arrives either directly
 * through updateProgress or from an AdBarProgress through renderBar, which also hides the bar when
 * there is no usable duration. The running animator is kept in a field so that every new update or
 * hide can cancel it first. Marks are redrawn on each onDraw after the normal bar is painted.
 */
package com.alletec.doris.common.ad.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import androidx.annotation.ColorInt
import com.alletec.doris.common.ad.format.AdBarProgress
import com.alletec.doris.utils.dpToPx

class AdMarkLinearProgressIndicator : ProgressBar {

    /**
     * Assigning a list equal to the current one, by data class equality of each Mark, skips the
     * redraw.
     */
    var marks: List<Mark>? = null
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }
    private val paint = Paint()
    /**
     * Animates through setProgress, so every animation frame goes through the normal ProgressBar
     * update.
     */
    private val progressProperty = ProgressProperty(Int::class.java)

    private var progressAnimator: ObjectAnimator? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs,
        android.R.attr.progressBarStyleHorizontal
    ) {
        isIndeterminate = false
    }

    /**
     * Named layer ids let ProgressBar find the progress layer and drive its level, which makes the
     * ClipDrawable reveal the color from the left in proportion to progress.
     */
    fun setProgressColor(
        @ColorInt color: Int,
        @ColorInt backgroundColor: Int
    ) {
        val progressDrawable = ClipDrawable(
            ColorDrawable(color),
            Gravity.LEFT,
            ClipDrawable.HORIZONTAL
        )
        val backgroundDrawable = ColorDrawable(backgroundColor)
        LayerDrawable(arrayOf(backgroundDrawable, progressDrawable)).apply {
            setId(0, android.R.id.background)
            setId(1, android.R.id.progress)
        }.also(::setProgressDrawable)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawMarks(canvas)
    }

    /**
     * The target is clamped into 0..newMax, so newMax must not be negative or coerceIn throws.
     * Decreases and equal values jump at once, while increases animate linearly for 200 ms, for
     * example from 40 to 70 of max 100.
     */
    fun updateProgress(targetProgress: Int, newMax: Int = getMax()) {
        val newProgress = targetProgress.coerceIn(0, newMax)
        // Cancelling before setMax ensures a stale animator cannot write a value above the new
        // max.
        progressAnimator?.cancel()
        setMax(newMax)
        if (newProgress <= getProgress()) {
            setProgress(newProgress)
            progressAnimator = null
            return
        }
        ObjectAnimator.ofInt(
            this,
            progressProperty,
            getProgress(),
            newProgress
        ).also {
            // Also cancels any other animator on this bar and property when this one starts.
            it.setAutoCancel(true)
            it.duration = PROGRESS_ANIMATION_DURATION_MS
            it.interpolator = null
            it.start()
        }.also {
            progressAnimator = it
        }
    }

    fun cancelProgressAnimation() {
        progressAnimator?.cancel()
    }

    fun renderBar(bar: AdBarProgress?) {
        // A missing bar or a duration of zero or less hides the view and stops the animation
        // rather than dividing progress by nothing.
        if (bar == null || bar.durationMs <= 0) {
            cancelProgressAnimation()
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        updateProgress(bar.positionMs.toInt(), bar.durationMs.toInt())
    }

    /**
     * Example: after padding the width is 200 px, the range is 0..100, a mark sits at 50 and its
     * size is 8 px, so start is 100 and the left edge is 96. A mark at 0 gives -4, which is
     * clamped to 0, so every mark stays inside the bar.
     */
    private fun drawMarks(canvas: Canvas) {
        marks?.forEach { mark ->
            paint.reset()
            paint.color = mark.color
            paint.style = Paint.Style.FILL
            val paddingHorizontal = paddingStart + paddingEnd
            val paddingVertical = paddingTop + paddingBottom
            val width = this.width - paddingHorizontal
            val height = this.height - paddingVertical
            val totalRange = (max - compatMin).toFloat()
            val markSize = context.dpToPx(mark.sizeInDp).toFloat()
            val start = (mark.progress - compatMin) / totalRange * width
            val startConstrained = (start - markSize / 2).coerceIn(0f, width - markSize) + paddingStart
            // Marks are centered vertically within the padded area.
            val top = height / 2f - markSize / 2 + paddingTop
            val end = startConstrained + markSize
            val bottom = top + markSize
            val rect = Rect(
                startConstrained.toInt(),
                top.toInt(),
                end.toInt(),
                bottom.toInt()
            )
            canvas.drawRect(rect, paint)
        }
    }

    /**
     * ProgressBar exposes min only from API 26; on older versions the range is taken to start at
     * 0.
     */
    private val compatMin: Int
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) min else 0

    data class Mark(
        val progress: Int,
        val color: Int = 0xb2ffff00.toInt(),
        val sizeInDp: Float = 4f
    )

    companion object {
        private const val PROGRESS_ANIMATION_DURATION_MS = 200L
    }
}

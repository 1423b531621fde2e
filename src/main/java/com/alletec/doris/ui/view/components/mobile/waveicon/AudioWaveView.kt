/*
 * Animates a phase from 0 to 1 every 900 ms and redraws three bars whose heights follow a sine of
 * that phase, each bar offset by a third. Pausing keeps the animator started, so the bars freeze
 * at the current phase. Cancelling clears isStarted, so every bar drops to 30% height.
 */
package com.alletec.doris.ui.view.components.mobile.waveicon

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * The minibar's "audio playing" icon: three bars that rise and fall while playing, hold still when
 * paused, and rest low when stopped.
 */
class AudioWaveView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFFFFF.toInt() }
    private var phase = 0f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 900L
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            phase = it.animatedValue as Float
            invalidate()
        }
    }

    val isWaving: Boolean get() = animator.isRunning && !animator.isPaused

    override fun init() {
        // A ViewGroup skips onDraw by default, so without this call the bars never appear.
        setWillNotDraw(false)
        minimumWidth = dpToPx(16)
        minimumHeight = dpToPx(16)
    }

    fun startWave() {
        // A started but paused animator is resumed instead of restarting from phase 0.
        if (!animator.isStarted) animator.start() else animator.resume()
    }

    fun stopWave() {
        animator.cancel()
        phase = 0f
        invalidate()
    }

    fun pauseWave() {
        animator.pause()
    }

    fun resumeWave() {
        if (animator.isPaused) animator.resume()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the endless animator from redrawing a detached view.
        animator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val barWidth = width / 5f
        for (i in 0 until 3) {
            // Example at phase 0: bar 0 is 0.3, and bars 1 and 2 are 0.3 + 0.7 * 0.866, about
            // 0.91.
            val level = if (animator.isStarted) 0.3f + 0.7f * abs(sin((phase + i / 3f) * PI)).toFloat() else 0.3f
            // Bars sit at fifths 0, 2 and 4 of the width, leaving a gap of one bar width between
            // them.
            val left = barWidth * (2 * i)
            canvas.drawRect(left, height * (1 - level), left + barWidth, height.toFloat(), paint)
        }
    }
}

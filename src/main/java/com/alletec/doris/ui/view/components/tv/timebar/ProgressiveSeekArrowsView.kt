package com.alletec.doris.ui.view.components.tv.timebar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * Custom View that draws progressive seek arrows (►►► or ◄◄◄ or ◀◀◀◀).
 * 
 * The view displays up to [TRIANGLE_COUNT] triangles side by side.
 * Filled (opaque) triangles indicate the current seek level,
 * while semi-transparent triangles indicate remaining capacity.
 *
 * @property direction Forward or [BACKWARD] seek direction.
 * @property filledCount Number of triangles to draw as opaque (1..[TRIANGLE_COUNT]).
 */
class ProgressiveSeekArrowsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    enum class Direction {
        FORWARD,
        BACKWARD
    }

    var direction: Direction = Direction.FORWARD
        set(value) {
            field = value
            invalidate()
        }

    var filledCount: Int = 1
        set(value) {
            // Values are clamped, so 0 becomes 1 and 9 becomes 4; at least one triangle is always
            // opaque.
            field = value.coerceIn(1, TRIANGLE_COUNT)
            invalidate()
        }

    private val filledPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    private val dimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.argb(SEMITRANSPARENT_ALPHA, 255, 255, 255)
    }

    private val trianglePath = Path()
    /**
     * Computed once at construction, so a later density change is not picked up.
     */
    private val horizontalGapPx = HORIZONTAL_GAP_DP * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val totalGap = horizontalGapPx * (TRIANGLE_COUNT - 1)
        // For example, width 100px at density 2 gives a 4px gap, 12px in total gaps, and 22px per
        // triangle.
        val triangleWidth = (width - totalGap) / TRIANGLE_COUNT

        for (index in 0 until TRIANGLE_COUNT) {
            val left = index * (triangleWidth + horizontalGapPx)
            val right = left + triangleWidth
            val top = 0f
            val bottom = height.toFloat()

            // Forward fills from the left and backward fills from the right. With filledCount 2,
            // backward fills indices 2 and 3.
            val isFilled = when (direction) {
                Direction.FORWARD -> index < filledCount
                Direction.BACKWARD -> index >= TRIANGLE_COUNT - filledCount
            }

            // The one shared path is reset and rebuilt for each triangle, so drawing allocates no
            // new Path.
            buildTrianglePath(left, top, right, bottom, direction)
            val paint = if (isFilled) filledPaint else dimPaint
            canvas.drawPath(trianglePath, paint)
        }
    }

    private fun buildTrianglePath(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        direction: Direction
    ) {
        val midY = (top + bottom) / 2f
        trianglePath.reset()

        when (direction) {
            Direction.FORWARD -> {
                // Flat side on the left, point on the right
                trianglePath.moveTo(left, top)
                trianglePath.lineTo(left, bottom)
                trianglePath.lineTo(right, midY)
            }
            Direction.BACKWARD -> {
                // Flat side on the right, point on the left
                trianglePath.moveTo(right, top)
                trianglePath.lineTo(right, bottom)
                trianglePath.lineTo(left, midY)
            }
        }
        trianglePath.close()
    }

    companion object {
        private const val TRIANGLE_COUNT = 4
        private const val SEMITRANSPARENT_ALPHA = 51 // 20% of 255
        private const val HORIZONTAL_GAP_DP = 2f
    }
}

package com.alletec.doris.ui.view.components.mobile.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that properly centers text with a tall font by vertically centering
 * the individual glyph characters rather than the entire line box.
 *
 * This is achieved by overriding onDraw() to calculate and apply the correct
 * baseline offset based on actual glyph bounds.
 *
 * Usage in XML:
 * <pre>
 * &lt;com.alletec.doris.ui.view.components.mobile.controls.CenteredTextView
 *     android:layout_width="36dp"
 *     android:layout_height="36dp"
 *     android:text="30"
 *     android:textSize="13sp"
 *     android:textColor="@android:color/white" /&gt;
 * </pre>
 */
class CenteredTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private val bounds = Rect()

    init {
        // Removing font padding keeps the line box from adding extra space around tall fonts.
        includeFontPadding = false
    }

    override fun onDraw(canvas: Canvas) {
        val textStr = text.toString()
        // With no glyphs there are no bounds to centre on, so default drawing is used.
        if (textStr.isEmpty()) {
            super.onDraw(canvas)
            return
        }

        val paint = paint
        // The text colour is copied by hand because `super.onDraw` is skipped, and that is where
        // the current state colour is normally applied.
        paint.color = currentTextColor

        paint.getTextBounds(textStr, 0, textStr.length, bounds)

        val centerY = height / 2f
        // Example: height 36, bounds top -10 and bottom 2 give a baseline of 18 + 6 - 2 = 22. The
        // glyphs then span 12 to 24, centred on 18.
        val baselineY = centerY + (bounds.bottom - bounds.top) / 2f - bounds.bottom

        val textWidth = paint.measureText(textStr)
        // This centres on the advance width over the full view width, ignoring padding and
        // gravity.
        val centerX = (width / 2f) - (textWidth / 2f)

        canvas.drawText(textStr, centerX, baselineY, paint)
    }
}

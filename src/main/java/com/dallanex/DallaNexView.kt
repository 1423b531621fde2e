package com.dallanex

import android.content.Context

/**
 * The DallaNexView component: a [DallaNexFocusView] that can take focus when it appears
 * (autoFocus), move the screen reader to itself when it appears (screenAutoA11yFocus, after
 * screenAutoA11yFocusDelay ms), and wrap a focusable child instead of taking focus itself
 * (focusableWrapper).
 */
class DallaNexView(context: Context) : DallaNexFocusView(context) {
    var autoFocus = false
    var screenAutoA11yFocus = false
    var screenAutoA11yFocusDelay = 0
    var hasKeyDownPress = false
    var hasKeyUpPress = false
    var hasOnFocusChanged = false

    private val a11yFocus = Runnable { screenReaderFocus() }

    fun setFocusableWrapper(value: Boolean) {
        if (value) setCanBeFocused(false)
        descendantFocusability = if (value) FOCUS_AFTER_DESCENDANTS else FOCUS_BEFORE_DESCENDANTS
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoFocus) post { keyboardFocus() }
        if (screenAutoA11yFocus) postDelayed(a11yFocus, screenAutoA11yFocusDelay.toLong())
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(a11yFocus)
        super.onDetachedFromWindow()
    }
}

package com.dallanex

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.facebook.react.views.view.ReactViewGroup

/**
 * The DallaNexLockView component: keeps keyboard focus inside itself while it is on screen,
 * unless lockDisabled. With forceLock it also pulls focus in when it appears.
 */
class DallaNexLockView(context: Context) : ReactViewGroup(context) {
    var forceLock = false
    var lockDisabled = false
    /** The kind of component the lock wraps, as the JS side numbers it; kept for it. */
    var componentType = 0

    override fun focusSearch(focused: View?, direction: Int): View? {
        val next = super.focusSearch(focused, direction)
        if (lockDisabled || focused == null) return next
        return if (next != null && isInside(next)) next else focused
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (forceLock && !lockDisabled) post { if (!hasFocus()) requestFocus(View.FOCUS_DOWN) }
    }

    private fun isInside(view: View): Boolean {
        var current: View? = view
        while (current != null) {
            if (current === this) return true
            current = current.parent as? ViewGroup
        }
        return false
    }
}

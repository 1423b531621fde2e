@file:JvmName("HoverHighlight")

package com.alletec.doris.ui.view.components.vr

import android.view.MotionEvent
import android.view.View

private const val HOVER_SCALE = 1.1f
private const val HOVER_ANIMATION_MS = 150L

/**
 * In VR the controller's pointer hovers rather than touches: the control under it grows a little
 * and takes focus, and shrinks back when the pointer leaves. The hover event is not consumed.
 */
fun bindHoverHighlight(view: View) {
    view.setOnHoverListener { v, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_HOVER_ENTER -> {
                v.animate().scaleX(HOVER_SCALE).scaleY(HOVER_SCALE).setDuration(HOVER_ANIMATION_MS).start()
                if (v.isFocusable && !v.isFocused) v.requestFocus()
            }
            MotionEvent.ACTION_HOVER_EXIT ->
                v.animate().scaleX(1f).scaleY(1f).setDuration(HOVER_ANIMATION_MS).start()
        }
        false
    }
}

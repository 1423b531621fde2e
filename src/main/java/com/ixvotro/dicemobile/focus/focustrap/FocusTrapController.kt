package com.ixvotro.dicemobile.focus.focustrap

import android.view.View
import com.ixvotro.dicemobile.focus.nativeIdOf

/**
 * Which part of the screen keyboard focus is held in. A view whose React Native nativeID starts
 * with [TRAP_NATIVE_ID_PREFIX] is a trap: focus inside it stays inside it. While
 * [isPlayerFocusTrapped], the player holds focus (see FocusNavigator).
 */
object FocusTrapController {
    const val TRAP_NATIVE_ID_PREFIX = "focusTrap"

    @Volatile
    var isPlayerFocusTrapped: Boolean = false

    /** The nearest trap enclosing [view] (itself included), or null. */
    fun findTrapRootByNativeId(view: View): View? {
        var current: View? = view
        while (current != null) {
            if (nativeIdOf(current)?.startsWith(TRAP_NATIVE_ID_PREFIX) == true) return current
            current = current.parent as? View
        }
        return null
    }
}

package com.alletec.doris.ui.view.host

import android.content.res.Configuration
import android.view.KeyEvent

/** Lets a player view take part in its DorisCoordinatorLayout's key, touch-bounds and configuration handling. */
internal interface CoordinatorLayoutProxy {

    fun isPointInChildBounds(x: Int, y: Int): Boolean = false

    fun onConfigurationChanged(newConfig: Configuration) {}

    fun dispatchKeyEvent(event: KeyEvent): Boolean = false

    companion object {
        val NO_OP: CoordinatorLayoutProxy = object : CoordinatorLayoutProxy {}
    }
}

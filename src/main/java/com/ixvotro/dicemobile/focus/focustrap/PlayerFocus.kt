package com.ixvotro.dicemobile.focus.focustrap

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.ixvotro.dicemobile.focus.findViewByClassName

/** The player on screen, as keyboard focus sees it. */
object PlayerFocus {
    /** The React views that host the player (current bridge, then the older one). */
    private val PLAYER_ROOT_CLASSES = listOf("RNPlayerView", "RNDicePlayerView")

    fun findRoot(activity: Activity): View? {
        val root = activity.window.decorView.rootView
        return PLAYER_ROOT_CLASSES.firstNotNullOfOrNull { findViewByClassName(root, it) }
    }

    /**
     * Drops the state animators (the scale and elevation played on focus and press) of the
     * player's views, so focus moved by keyboard shows at once and at the views' own size.
     */
    fun disableScaleAnimation(activity: Activity) {
        findRoot(activity)?.let { clearStateAnimators(it) }
    }

    private fun clearStateAnimators(view: View) {
        if (view.stateListAnimator != null) {
            view.stateListAnimator = null
            view.scaleX = 1f
            view.scaleY = 1f
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) clearStateAnimators(view.getChildAt(i))
    }
}

package com.telrorix.galrefen.rn.android.implementations.pip

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup

/**
 * In picture-in-picture the activity's whole window shrinks into the small window, so the player view is
 * moved out of the React layout to fill the window's content root ([reparentToWindow]) and put back where
 * it was, with its old index and layout params, afterwards ([restoreToOriginalParent]).
 */
class RNPipViewHandler(private val context: Context) {
    private var originalParent: ViewGroup? = null
    private var originalIndex = -1
    private var originalLayoutParams: ViewGroup.LayoutParams? = null

    fun reparentToWindow(view: View) {
        val content = findActivity(context)?.findViewById<ViewGroup>(android.R.id.content) ?: return
        val parent = view.parent as? ViewGroup ?: return
        if (parent === content) return
        originalParent = parent
        originalIndex = parent.indexOfChild(view)
        originalLayoutParams = view.layoutParams
        parent.removeView(view)
        content.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun restoreToOriginalParent(view: View) {
        val parent = originalParent ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        val index = originalIndex.coerceIn(-1, parent.childCount)
        if (originalLayoutParams != null) parent.addView(view, index, originalLayoutParams) else parent.addView(view, index)
        originalParent = null
        originalIndex = -1
        originalLayoutParams = null
    }

    private fun findActivity(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }
}

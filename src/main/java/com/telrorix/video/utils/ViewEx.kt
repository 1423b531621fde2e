/*
 * Extension helpers for views and contexts: dp conversion that delegates to the context, theme
 * attribute lookup, an orientation check and a search of a view tree by class name.
 */
package com.telrorix.video.utils

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.alletec.doris.utils.dpToPx

fun View.dpToPx(dp: Int) = context.dpToPx(dp)

fun View.dpToPx(dp: Float) = context.dpToPx(dp)

fun View.setSelectableItemBackground() {
    setBackgroundResource(resolveAttribute(android.R.attr.selectableItemBackground).resourceId)
}

fun View.resolveAttribute(resId: Int, resolveRefs: Boolean = true): TypedValue {
    val typedValue = TypedValue()
    // The boolean result is ignored, so an unresolved attribute returns a default TypedValue whose
    // resourceId is 0.
    context.theme.resolveAttribute(resId, typedValue, resolveRefs)
    return typedValue
}

fun Context.isLandscape(): Boolean {
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

/**
 * Traverse the View hierarchy to locate a View whose ClassName matches the provided [className].
 */
fun View.findViewByClassName(className: String): View? {
    // Accepts a simple or a fully qualified name and checks the root first, then children
    // depth-first in index order, returning the first match.
    if (javaClass.simpleName == className || javaClass.name == className) return this

    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            getChildAt(i).findViewByClassName(className)?.let { return it }
        }
    }

    return null
}

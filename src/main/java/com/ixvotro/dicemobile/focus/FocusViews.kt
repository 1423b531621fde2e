package com.ixvotro.dicemobile.focus

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.facebook.react.R

fun directionName(direction: Int): String = when (direction) {
    View.FOCUS_UP -> "UP"
    View.FOCUS_DOWN -> "DOWN"
    View.FOCUS_LEFT -> "LEFT"
    View.FOCUS_RIGHT -> "RIGHT"
    View.FOCUS_FORWARD -> "FORWARD"
    View.FOCUS_BACKWARD -> "BACKWARD"
    else -> "UNKNOWN($direction)"
}

/** The React Native nativeID a view was given, if any. */
fun nativeIdOf(view: View): String? = view.getTag(R.id.view_tag_native_id) as? String

/**
 * Focuses the view whose React Native nativeID (or else resource id name) is [id]: the view itself
 * when it is focusable, else its first focusable descendant. Returns whether focus moved there.
 */
fun focusViewById(activity: Activity, id: String): Boolean {
    val root = activity.window.decorView.rootView
    val target = findView(root) { nativeIdOf(it) == id }
        ?: activity.resources.getIdentifier(id, "id", activity.packageName)
            .takeIf { it != 0 }?.let { root.findViewById<View>(it) }
        ?: return false
    if (target.isFocusable && target.isShown) return target.requestFocus()
    return (target as? ViewGroup)?.let { findFirstFocusableChild(it) }?.requestFocus() == true
}

/** The first focusable, shown descendant of [group] in depth-first order, not counting [group]. */
fun findFirstFocusableChild(group: ViewGroup): View? {
    for (i in 0 until group.childCount) {
        val child = group.getChildAt(i)
        if (child.visibility != View.VISIBLE) continue
        if (child.isFocusable) return child
        if (child is ViewGroup) findFirstFocusableChild(child)?.let { return it }
    }
    return null
}

/** The first view in [root]'s tree (root included) whose class's simple name is [className]. */
fun findViewByClassName(root: View, className: String): View? = findView(root) { it.javaClass.simpleName == className }

fun isDescendantOf(view: View, group: ViewGroup): Boolean {
    var parent = view.parent
    while (parent != null) {
        if (parent === group) return true
        parent = parent.parent
    }
    return false
}

/** Moves focus into [group]: to its first focusable descendant, else to the group itself. */
fun requestFocusInto(group: ViewGroup) {
    findFirstFocusableChild(group)?.requestFocus() ?: group.requestFocus()
}

internal fun findView(root: View, predicate: (View) -> Boolean): View? {
    if (predicate(root)) return root
    if (root is ViewGroup) {
        for (i in 0 until root.childCount) findView(root.getChildAt(i), predicate)?.let { return it }
    }
    return null
}

/*
 * Searches a view tree depth-first, checking the view itself before its children in index order.
 * It returns the first view whose simple or fully qualified class name equals the given string, or
 * null.
 */
package com.telrorix.galrefen.rn.android.implementations.universal.utils

import android.view.View
import android.view.ViewGroup

fun View.findViewByClassName(className: String): View? {
    if (this::class.java.simpleName == className ||
        this::class.java.name == className
    ) {
        return this
    }

    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val result = child.findViewByClassName(className)
            if (result != null) {
                return result
            }
        }
    }
    return null
}

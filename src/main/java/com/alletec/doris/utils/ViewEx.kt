package com.alletec.doris.utils

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

public fun View.dpToPx(dp: Int): Int = context.dpToPx(dp)

public fun View.dpToPx(dp: Float): Int = context.dpToPx(dp)

public fun View.getColorCompat(@ColorRes colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

public fun View.getColorStateListCompat(@ColorRes colorRes: Int): ColorStateList? =
    ContextCompat.getColorStateList(context, colorRes)

/** The theme's borderless ripple (selectableItemBackgroundBorderless) as background. */
public fun View.setSelectableItemBackground() {
    val value = TypedValue()
    if (context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)) {
        setBackgroundResource(value.resourceId)
    }
}

/** Enables or disables this view and every view inside it. */
public fun View.setEnabledRecursively(enabled: Boolean) {
    isEnabled = enabled
    if (this is ViewGroup) {
        for (i in 0 until childCount) getChildAt(i).setEnabledRecursively(enabled)
    }
}

/** Clears the left and right padding, keeping the top and bottom. */
public fun View.resetHorizontalPadding() {
    setPadding(0, paddingTop, 0, paddingBottom)
}

public fun View.dpToFloatPx(dp: Float): Float = context.dpToFloatPx(dp)

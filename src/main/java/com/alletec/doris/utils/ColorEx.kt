package com.alletec.doris.utils

import android.graphics.Color

object ColorEx {

    /**
     * Reads "#RRGGBB", "#AARRGGBB" or the same without "#"; anything else (or null) gives
     * [defaultColor].
     */
    @JvmStatic
    fun colorFrom(hex: String?, defaultColor: Int): Int {
        val value = hex?.trim()?.removePrefix("#") ?: return defaultColor
        if (value.length != 6 && value.length != 8) return defaultColor
        return try {
            Color.parseColor("#$value")
        } catch (e: IllegalArgumentException) {
            defaultColor
        }
    }
}

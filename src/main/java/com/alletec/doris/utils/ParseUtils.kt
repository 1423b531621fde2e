package com.alletec.doris.utils

object ParseUtils {
    /** The integer in the text, or 0 when it is null, empty or not a number. */
    @JvmStatic
    fun getInt(value: String?): Int = value?.trim()?.toIntOrNull() ?: 0
}

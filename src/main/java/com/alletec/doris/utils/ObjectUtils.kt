package com.alletec.doris.utils

object ObjectUtils {
    @JvmStatic
    fun areEqual(a: Any?, b: Any?): Boolean = a == b
}

package com.alletec.doris.utils

/** Case-insensitive equality where two nulls are equal. */
fun String?.equalsIgnoreCase(other: String?): Boolean = this.equals(other, ignoreCase = true)

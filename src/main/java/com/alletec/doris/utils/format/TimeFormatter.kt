package com.alletec.doris.utils.format

/** Turns a time in milliseconds into display text. */
interface TimeFormatter {
    fun format(timeMs: Long): String
}

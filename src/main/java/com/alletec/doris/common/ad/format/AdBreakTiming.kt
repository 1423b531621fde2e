package com.alletec.doris.common.ad.format

/**
 * How far into its break the playhead is: the durations of the ads before the current one plus
 * the position in the current ad.
 */
fun resolveBreakProgressMs(positionMs: Long, advertDurations: LongArray, adIndexInBreak: Int): Long {
    var before = 0L
    for (i in 0 until adIndexInBreak.coerceAtMost(advertDurations.size)) {
        before += advertDurations[i].coerceAtLeast(0L)
    }
    return before + positionMs.coerceAtLeast(0L)
}

/** The break's length: the sum of its ads when they are known, else the break's own duration. */
fun resolveBreakDurationMs(advertDurations: LongArray, breakDurationMs: Long): Long {
    val sum = advertDurations.filter { it > 0 }.sum()
    return if (sum > 0) sum else breakDurationMs
}

package com.alletec.doris.utils

import java.util.Locale

/** Milliseconds as HH:MM:SS (negative values count as 0). */
fun Long.msToHms(): String {
    val totalSeconds = coerceAtLeast(0L) / 1000
    return String.format(Locale.US, "%02d:%02d:%02d", totalSeconds / 3600, totalSeconds / 60 % 60, totalSeconds % 60)
}

/**
 * A time in hh:mm:ss form (seconds may have a fraction, e.g. 00:00:30.500) as milliseconds; text
 * in any other form gives defaultValue.
 */
fun String?.hmsToMs(defaultValue: Long): Long {
    val parts = this?.trim()?.split(":") ?: return defaultValue
    if (parts.size != 3) return defaultValue
    val hours = parts[0].toLongOrNull() ?: return defaultValue
    val minutes = parts[1].toLongOrNull() ?: return defaultValue
    val seconds = parts[2].toDoubleOrNull() ?: return defaultValue
    if (hours < 0 || minutes !in 0..59 || seconds < 0 || seconds >= 60) return defaultValue
    return (hours * 3600 + minutes * 60) * 1000 + Math.round(seconds * 1000)
}

package com.galrefen.sdk.android.utils

import java.time.Duration
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset

/**
 * Parses the ISO-8601 values the platform sends. Null, empty or unparsable input gives 0.
 */
object TimeUtils {

    /** "PT1M30S" gives 90000. */
    fun parseIsoDurationToMillis(duration: String?): Long {
        if (duration.isNullOrBlank()) return 0L
        return try {
            Duration.parse(duration.trim()).toMillis()
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * "2024-05-01T10:00:00Z" and "2024-05-01T12:00:00+02:00" give the same instant; a time without
     * an offset is read as UTC.
     */
    fun parseIsoUtcToMillis(dateTime: String?): Long {
        if (dateTime.isNullOrBlank()) return 0L
        val value = dateTime.trim()
        return try {
            OffsetDateTime.parse(value).toInstant().toEpochMilli()
        } catch (e: Exception) {
            try {
                LocalDateTime.parse(value).toInstant(ZoneOffset.UTC).toEpochMilli()
            } catch (e: Exception) {
                0L
            }
        }
    }
}

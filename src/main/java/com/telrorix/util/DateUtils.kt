package com.telrorix.util

import android.content.Context
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeParseException

object DateUtils {

    /**
     * Epoch milliseconds of an ISO-8601 date-time from JS ("2026-12-15T10:00:00Z", "...+01:00", or without a
     * zone, taken as the device's time zone); -1 when the text is none of these.
     */
    @Suppress("UNUSED_PARAMETER")
    fun parseTimestamp(context: Context, timestamp: String): Long {
        val text = timestamp.trim()
        return try {
            Instant.parse(text).toEpochMilli()
        } catch (e: DateTimeParseException) {
            try {
                OffsetDateTime.parse(text).toInstant().toEpochMilli()
            } catch (e: DateTimeParseException) {
                try {
                    LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                } catch (e: DateTimeParseException) {
                    -1L
                }
            }
        }
    }
}

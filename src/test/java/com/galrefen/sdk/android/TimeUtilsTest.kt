/*
 * Checks TimeUtils' parsing of ISO-8601 durations and date-times into milliseconds, with 0 for
 * null, empty or unreadable input.
 */
package com.galrefen.sdk.android

import com.galrefen.sdk.android.utils.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Test

/** The ISO-8601 durations and times of premieres and programmes. */
class TimeUtilsTest {

    @Test
    fun durationsAndTimesAreRead_withOrWithoutAnOffset() {
        // PT1M30S is 60 s plus 30 s, that is 90 000 ms.
        assertEquals(90_000L, TimeUtils.parseIsoDurationToMillis("PT1M30S"))
        val utc = TimeUtils.parseIsoUtcToMillis("2024-05-01T10:00:00Z")
        // 12:00 at +02:00 is 10:00 UTC, so both strings give the same instant.
        assertEquals(utc, TimeUtils.parseIsoUtcToMillis("2024-05-01T12:00:00+02:00"))
        // With no offset the time is read as UTC.
        assertEquals(utc, TimeUtils.parseIsoUtcToMillis("2024-05-01T10:00:00"))
        // Pins the shared instant to a fixed epoch value, so an error that shifted all three alike
        // would still fail.
        assertEquals(1_714_557_600_000L, utc)
    }

    @Test
    fun missingOrUnreadableValuesGiveZero() {
        assertEquals(0L, TimeUtils.parseIsoDurationToMillis(null))
        assertEquals(0L, TimeUtils.parseIsoDurationToMillis("90 seconds"))
        assertEquals(0L, TimeUtils.parseIsoUtcToMillis(""))
        assertEquals(0L, TimeUtils.parseIsoUtcToMillis("yesterday"))
    }
}

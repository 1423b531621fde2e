package com.alletec.doris.utils

import androidx.media3.common.util.Util
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Formatter
import java.util.Locale
import kotlin.math.roundToLong

/**
 * Stateless helpers. Time units: ms is milliseconds, us is microseconds, s or sec is seconds.
 */
public object DateTimeUtils {
    private const val TAG = "DateTimeUtils"

    /**
     * Get timestamp formatted to string.
     *
     * It is used to format time values from milliseconds to a string.
     * The function takes three parameters:
     *  - builder: A StringBuilder object that will be used to construct the formatted string.
     *  - formatter: A Formatter object that will be used to format the time values.
     *  - timeMs: The time value in milliseconds.
     * The function returns the formatted string.
     * This function is a utility function that can be used to format time values in a consistent manner
     */
    @JvmStatic
    public fun getStringForTime(builder: StringBuilder, formatter: Formatter, timeMs: Long): String {
        // Both builder and formatter are mutated by the call, so neither should be shared between
        // threads at the same time.
        return Util.getStringForTime(builder, formatter, timeMs)
    }

    /**
     * Get program hour and minute.
     *
     * This function is used to format the time of day in a format specified by the dateFormat parameter.
     * If the dateFormat does not produce valid output,
     * it falls back to a default format (HH:mm).
     */
    @JvmStatic
    @JvmOverloads
    public fun formatHourMinute(
        timestamp: Long,
        dateFormat: String? = DEFAULT_TIME_FORMAT,
        locale: Locale = Locale.getDefault()
    ): String {
        val date = Date(timestamp)
        // A null or invalid pattern makes the SimpleDateFormat constructor throw. That is caught
        // here, and the HH:mm default is used instead.
        return try {
            // Attempt to format using the provided dateFormat
            SimpleDateFormat(dateFormat, locale).format(date)
        } catch (e: Exception) {
            // An empty string is returned only if even the default pattern fails.
            try {
                // Fallback to default format if the provided format fails
                SimpleDateFormat(DEFAULT_TIME_FORMAT, locale).format(date)
            } catch (exception: Exception) {
                LogInstrumentation.d(TAG, "Exception while formatting program date", exception)
                ""
            }
        }
    }

    /**
     * Program time.
     *
     * This function is used to format the time range of a TV program according to the given
     * dateFormat and handle RTL languages properly.
     *
     * @param startDate start date as a Long timestamp.
     * @param endDate end date as a Long timestamp.
     * @param dateFormat param is optional and has a default value.
     * @param isRtl param is also optional and defaults to false.
     * The function first formats the start and end dates using the formatHourMinute function.
     * If either is empty, it returns an empty string. Otherwise it returns the formatted string.
     */
    @JvmStatic
    public fun formatProgramTime(startDate: Long, endDate: Long, dateFormat: String? = DEFAULT_TIME_FORMAT, isRtl: Boolean = false): String {
        // For RTL, the English locale keeps digits in ASCII form, matching the reversed order
        // built below.
        val locale = if (isRtl) Locale.ENGLISH else Locale.getDefault()

        val startTime = formatHourMinute(startDate, dateFormat, locale)
        val endTime = formatHourMinute(endDate, dateFormat, locale)

        // If either end fails to format, an empty string is returned rather than a half range.
        return if (startTime.isNotEmpty() && endTime.isNotEmpty()) {
            // In RTL the end time comes first, so read right to left the range still runs start to
            // end.
            if (isRtl) "$endTime - $startTime" else "$startTime - $endTime"
        } else {
            ""
        }
    }

    /**
     * Converts milliseconds to HH:MM:SS format.
     */
    @JvmStatic
    public fun msToHms(timeMs: Long): String = timeMs.msToHms()

    /**
     * Convert time in hh:mm:ss format to milliseconds.
     */
    @JvmStatic
    public fun hmsToMs(timeStr: String?, defaultValue: Long): Long = timeStr.hmsToMs(defaultValue)

    /**
     * Converts seconds to milliseconds.
     */
    @JvmStatic
    public fun secToMs(timeSec: Double): Long = (timeSec * 1_000).roundToLong()

    /**
     * Converts seconds to microseconds.
     */
    @JvmStatic
    public fun secToUs(timeSec: Double): Long = (timeSec * 1_000_000).roundToLong()

    /**
     * Converts milliseconds to microseconds.
     */
    @JvmStatic
    public fun msToUs(timeMs: Long): Long = Util.msToUs(timeMs)

    /**
     * Converts microseconds to milliseconds.
     */
    @JvmStatic
    public fun usToMs(timeUs: Long): Long = timeUs / 1_000

    /**
     * Converts milliseconds to seconds.
     */
    @JvmStatic
    public fun msToS(timeMs: Long): Float = timeMs / 1_000f

    /**
     * Converts microseconds to seconds.
     */
    @JvmStatic
    public fun usToS(timeUs: Long): Float = timeUs / 1_000_000f

    private const val DEFAULT_TIME_FORMAT = "HH:mm"
}

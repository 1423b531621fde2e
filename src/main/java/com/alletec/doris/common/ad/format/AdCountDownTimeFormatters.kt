package com.alletec.doris.common.ad.format

import com.alletec.doris.utils.format.DorisTimeFormatter
import com.alletec.doris.utils.format.TimeFormatter
import kotlin.jvm.JvmStatic

/**
 * The time [TimeFormatter]s used to render the ad-bar fields. Each field has its own formatter so
 * the individual patterns can be set independently.
 */
class AdCountDownTimeFormatters @JvmOverloads constructor(
    val duration: TimeFormatter = AdCountDownLabelFormatter.defaultTimeFormatter(),
    val time: TimeFormatter = AdCountDownLabelFormatter.defaultTimeFormatter(),
    val remaining: TimeFormatter = AdCountDownLabelFormatter.defaultTimeFormatter(),
    val breakDuration: TimeFormatter = AdCountDownLabelFormatter.defaultTimeFormatter(),
    val breakTime: TimeFormatter = AdCountDownLabelFormatter.defaultTimeFormatter(),
    val breakRemaining: TimeFormatter = AdCountDownLabelFormatter.defaultTimeFormatter(),
) {
    /**
     * Each formatter is rendered through its own toString.
     */
    override fun toString(): String = "AdCountDownTimeFormatters{" +
        "duration=" + duration +
        ", time=" + time +
        ", remaining=" + remaining +
        ", breakDuration=" + breakDuration +
        ", breakTime=" + breakTime +
        ", breakRemaining=" + breakRemaining +
        "}"

    /** Builds a reusable [AdCountDownLabelFormatter] sharing these field formatters and the given [template]. */
    fun formatterFor(template: String?): AdCountDownLabelFormatter = AdCountDownLabelFormatter(
        template = template,
        durationFormatter = duration,
        timeFormatter = time,
        remainingFormatter = remaining,
        breakDurationFormatter = breakDuration,
        breakTimeFormatter = breakTime,
        breakRemainingFormatter = breakRemaining,
    )

    /**
     * DEFAULT builds a separate default formatter for each of the six fields.
     */
    companion object {
        /** All fields use [AdCountDownLabelFormatter.DEFAULT_TIME_PATTERN]. */
        @JvmField
        val DEFAULT = AdCountDownTimeFormatters()

        /**
         * Builds the six [TimeFormatter]s from optional patterns. A `null` or blank pattern uses
         * the default pattern; any other pattern is applied to that field only.
         */
        @JvmStatic
        @JvmOverloads
        fun from(
            durationPattern: String? = null,
            timePattern: String? = null,
            remainingPattern: String? = null,
            breakDurationPattern: String? = null,
            breakTimePattern: String? = null,
            breakRemainingPattern: String? = null,
        ): AdCountDownTimeFormatters = AdCountDownTimeFormatters(
            duration = formatterFor(durationPattern),
            time = formatterFor(timePattern),
            remaining = formatterFor(remainingPattern),
            breakDuration = formatterFor(breakDurationPattern),
            breakTime = formatterFor(breakTimePattern),
            breakRemaining = formatterFor(breakRemainingPattern),
        )

        // Null and blank patterns both get a new default formatter. Any other pattern is passed
        // unchanged, with no trimming, to a DorisTimeFormatter for that field only.
        private fun formatterFor(pattern: String?): TimeFormatter = when {
            pattern == null -> AdCountDownLabelFormatter.defaultTimeFormatter()
            // A pattern of only whitespace counts as absent, matching the blank-template rule in
            // AdCountDownLabelFormatter.
            pattern.isBlank() -> AdCountDownLabelFormatter.defaultTimeFormatter()
            else -> DorisTimeFormatter(pattern)
        }
    }
}

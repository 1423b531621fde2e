package com.alletec.doris.common.ad.format

import com.alletec.doris.utils.format.DorisTimeFormatter
import com.alletec.doris.utils.format.TimeFormatter

/**
 * Formats the ad-bar label (`"Ad %INDEX% of %COUNT% · %REMAINING%"`) from the current ad's
 * position/duration, break progress, and the ad index and count.
 *
 * Supported tokens:
 *  - `%COUNT%`         — total ads in the break
 *  - `%INDEX%`         — index of the current ad
 *  - `%DURATION%`      — current ad duration, formatted by [durationFormatter]
 *  - `%TIME%`          — current ad playback time, formatted by [timeFormatter]
 *  - `%REMAINING%`     — current ad time remaining, formatted by [remainingFormatter]
 *  - `%BREAK_DURATION%`— whole ad-break duration, formatted by [breakDurationFormatter]
 *  - `%BREAK_TIME%`    — ad-break progress, formatted by [breakTimeFormatter]
 *  - `%BREAK_REMAINING%`— break time remaining, formatted by [breakRemainingFormatter]
 *
 * Unknown `%NAME%` tokens are dropped from the output.
 *
 * [template] may be null/blank to use [DEFAULT_AD_COUNT_TEMPLATE]. Each time/duration
 * [TimeFormatter] defaults to [DEFAULT_TIME_PATTERN].
 * Templates are compiled once at construction and matched against the token set in a single pass.
 */
class AdCountDownLabelFormatter(
    template: String?,
    private val durationFormatter: TimeFormatter = defaultTimeFormatter(),
    private val timeFormatter: TimeFormatter = defaultTimeFormatter(),
    private val remainingFormatter: TimeFormatter = defaultTimeFormatter(),
    private val breakDurationFormatter: TimeFormatter = defaultTimeFormatter(),
    private val breakTimeFormatter: TimeFormatter = defaultTimeFormatter(),
    private val breakRemainingFormatter: TimeFormatter = defaultTimeFormatter(),
) {
    /**
     * A null or blank template falls back to the default. It is parsed once here, and each format
     * call only walks the token list.
     */
    private val tokens: List<Token> = compile(if (template.isNullOrBlank()) DEFAULT_AD_COUNT_TEMPLATE else template)

    fun format(
        adPositionMs: Long,
        adDurationMs: Long,
        breakPositionMs: Long,
        breakDurationMs: Long,
        adIndex: Int,
        adCount: Int,
    ): String {
        // Without a known break duration, the break fields fall back to the current ad.
        val breakDuration = if (breakDurationMs > 0) breakDurationMs else adDurationMs
        // Position and duration switch source together, so a break field never mixes the break
        // duration with the ad position. With breakDurationMs 0, an ad at 10000 of 30000 gives a
        // break remaining of 20000.
        val breakPosition = if (breakDurationMs > 0) breakPositionMs else adPositionMs
        // Whitespace runs collapse to one space and the ends are trimmed. "Ad %FOO% of %COUNT%"
        // would otherwise give "Ad  of 3" with a double space.
        return buildString {
            tokens.forEach { token ->
                when (token) {
                    is Token.Literal -> append(token.text)
                    is Token.Field -> append(
                        when (token.type) {
                            FieldType.COUNT -> adCount.toString()
                            FieldType.INDEX -> adIndex.toString()
                            FieldType.DURATION -> formatNonNegative(durationFormatter, adDurationMs)
                            FieldType.TIME -> formatNonNegative(timeFormatter, adPositionMs)
                            // This goes negative when the position overshoots the duration. 31000
                            // of 30000 gives -1000, which is clamped to 0 before formatting.
                            FieldType.REMAINING -> formatNonNegative(remainingFormatter, adDurationMs - adPositionMs)
                            FieldType.BREAK_DURATION -> formatNonNegative(breakDurationFormatter, breakDuration)
                            FieldType.BREAK_TIME -> formatNonNegative(breakTimeFormatter, breakPosition)
                            FieldType.BREAK_REMAINING -> formatNonNegative(breakRemainingFormatter, breakDuration - breakPosition)
                        },
                    )
                }
            }
        }.replace(WHITESPACE, " ").trim()
    }

    /**
     * Negative inputs are clamped to zero, so a formatter never receives a negative time.
     */
    private fun formatNonNegative(formatter: TimeFormatter, timeMs: Long): String = formatter.format(timeMs.coerceAtLeast(0L))

    private enum class FieldType {
        COUNT,
        INDEX,
        DURATION,
        TIME,
        REMAINING,
        BREAK_DURATION,
        BREAK_TIME,
        BREAK_REMAINING,
    }

    private sealed interface Token {
        data class Literal(val text: String) : Token
        data class Field(val type: FieldType) : Token
    }

    companion object {
        /** Default ad-bar label when no template is configured. */
        const val DEFAULT_AD_COUNT_TEMPLATE = "Ad %INDEX% of %COUNT% · %REMAINING%"

        /** Default pattern for the time/duration fields. */
        const val DEFAULT_TIME_PATTERN = "[%H%:]%M?%:%SS%"

        private val WHITESPACE = "\\s+".toRegex()

        /**
         * Names are matched exactly and are case-sensitive, so "%index%" is treated as unknown.
         */
        private val KNOWN_TOKENS = mapOf(
            "COUNT" to FieldType.COUNT,
            "INDEX" to FieldType.INDEX,
            "DURATION" to FieldType.DURATION,
            "TIME" to FieldType.TIME,
            "REMAINING" to FieldType.REMAINING,
            "BREAK_DURATION" to FieldType.BREAK_DURATION,
            "BREAK_TIME" to FieldType.BREAK_TIME,
            "BREAK_REMAINING" to FieldType.BREAK_REMAINING,
        )

        internal fun defaultTimeFormatter(): TimeFormatter = DorisTimeFormatter(DEFAULT_TIME_PATTERN)

        private fun compile(template: String): List<Token> {
            val tokens = mutableListOf<Token>()
            val literal = StringBuilder()
            var index = 0

            fun flushLiteral() {
                if (literal.isNotEmpty()) {
                    tokens += Token.Literal(literal.toString())
                    literal.clear()
                }
            }

            while (index < template.length) {
                val char = template[index]
                if (char != '%') {
                    literal.append(char)
                    index += 1
                    continue
                }

                // A '%' with no closing '%' after it is kept as literal text. "50% off" stays
                // unchanged.
                val end = template.indexOf('%', startIndex = index + 1)
                if (end == -1) {
                    literal.append(char)
                    index += 1
                    continue
                }

                // Unknown token names are skipped without output.
                val name = template.substring(index + 1, end)
                // An unknown or empty name, as in "%%", is consumed along with both '%' signs and
                // produces nothing.
                val type = KNOWN_TOKENS[name]
                if (type != null) {
                    // Pending literal text is emitted before the field to keep template order.
                    // Adjacent literal characters merge into one token.
                    flushLiteral()
                    tokens += Token.Field(type)
                }
                // The closing '%' is consumed even for an unknown name. "%FOO%INDEX%" therefore
                // leaves "INDEX%" as literal text.
                index = end + 1
            }

            // Emits any text after the last field.
            flushLiteral()
            return tokens
        }
    }
}

package com.alletec.doris.utils.format

import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Renders playback times and durations from a single string pattern.
 *
 * A null or empty [pattern] falls back to [DEFAULT_PATTERN]. Runs of whitespace in the output
 * are collapsed to a single space and the result is trimmed.
 *
 * **Tokens**
 *
 * - `%H%`  -> whole hours, unpadded
 * - `%HH%` -> whole hours, zero-padded to 2 digits
 * - `%M%`  -> minutes 0..59, unpadded
 * - `%MM%` -> minutes 0..59, zero-padded
 * - `%M?%` -> minutes, padded to 2 digits only when hours are non-zero
 * - `%S%`  -> seconds 0..59, unpadded
 * - `%SS%` -> seconds 0..59, zero-padded
 * - `%S?%` -> seconds, padded to 2 digits only when hours or minutes are non-zero
 * - `%TS%` -> total seconds, unpadded
 * - `%SIGN%` -> emits '-' for negative durations and nothing otherwise
 *
 * **Groups**
 *
 * - `[...]` renders its body only when some unit inside it is non-zero.
 * - `%<NU%` inside a group renders it only while the total is less than N units
 *   (U is `H`, `M` or `S`, e.g. `%<1H%`).
 * - `%>=NU%` inside a group renders it only while the total is at least N units (e.g. `%>=1H%`).
 * - Several guards in one group are combined; all of them must hold.
 *
 * A `%` without a closing `%` is kept as literal text; unknown tokens are ignored.
 */
class DorisTimeFormatter(val pattern: String?) : TimeFormatter {

    /**
     * Rounds to the nearest second with halves going up: 1500 ms gives 2 s, but -1500 ms gives -1
     * s.
     */
    override fun format(timeMs: Long): String = format(timeMs / 1000.0)

    override fun toString(): String {
        return pattern ?: DEFAULT_PATTERN
    }

    /**
     * The pattern is compiled once, at construction. Formatting uses the compiled tokens, never
     * the raw pattern.
     */
    private val tokens: List<Token> = compile(pattern.takeUnless { it.isNullOrEmpty() } ?: DEFAULT_PATTERN)

    private fun format(totalSeconds: Double): String {
        val total = totalSeconds.roundToLong()
        val negative = total < 0
        val absolute = abs(total)
        // For example, 3725 s splits into 1 h, 2 min and 5 s. Hours are not capped, so 90000 s
        // gives 25 h.
        val hours = absolute / 3_600L
        val minutes = (absolute % 3_600L) / 60L
        val seconds = absolute % 60L
        val builder = StringBuilder()
        render(tokens, negative, hours, minutes, seconds, absolute, builder)
        // Groups that are hidden can leave adjacent spaces behind, so the spaces are collapsed
        // after rendering.
        return WHITESPACE.replace(builder, " ").trim()
    }

    private fun render(
        tokens: List<Token>,
        negative: Boolean,
        hours: Long,
        minutes: Long,
        seconds: Long,
        total: Long,
        builder: StringBuilder,
    ) {
        for (token in tokens) {
            when (token) {
                is Token.Literal -> builder.append(token.text)
                is Token.Sign -> if (negative) builder.append('-')
                is Token.Unit -> {
                    val value = token.type.valueOf(hours, minutes, seconds, total)
                    builder.append(
                        if (token.padding.applies(hours, minutes)) value.padded()
                        else value.toString(),
                    )
                }
                is Token.Group -> {
                    val guard = token.guard
                    // A guard replaces the non-zero check, so a guarded group renders even when
                    // every unit inside it is zero.
                    val admitted = if (guard != null) guard.admits(total) else token.children.hasNonZeroUnit(hours, minutes, seconds, total)
                    if (admitted) render(token.children, negative, hours, minutes, seconds, total, builder)
                }
            }
        }
    }

    /**
     * True when some unit in this list, including units inside nested groups, has a non-zero value.
     */
    private fun List<Token>.hasNonZeroUnit(hours: Long, minutes: Long, seconds: Long, total: Long): Boolean {
        return any {
            // Literals and the sign never make a group visible; only unit values do, including the
            // total seconds.
            when (it) {
                is Token.Unit -> it.type.valueOf(hours, minutes, seconds, total) > 0
                is Token.Group -> it.children.hasNonZeroUnit(hours, minutes, seconds, total)
                is Token.Literal, Token.Sign -> false
            }
        }
    }

    /**
     * Only pads; values of three or more digits are kept whole.
     */
    private fun Long.padded(): String = toString().padStart(2, '0')

    private enum class UnitType {
        HOURS,
        MINUTES,
        SECONDS,
        TOTAL_SECONDS,
        ;

        fun valueOf(hours: Long, minutes: Long, seconds: Long, total: Long): Long = when (this) {
            HOURS -> hours
            MINUTES -> minutes
            SECONDS -> seconds
            TOTAL_SECONDS -> total
        }
    }

    private enum class Padding {
        NONE,
        ALWAYS,
        IF_HOURS,

        /** Pad to two digits only when hours or minutes are non-zero. */
        IF_HOURS_OR_MINUTES,
        ;

        fun applies(hours: Long, minutes: Long): Boolean = when (this) {
            NONE -> false
            ALWAYS -> true
            IF_HOURS -> hours > 0
            IF_HOURS_OR_MINUTES -> hours > 0 || minutes > 0
        }
    }

    private sealed interface Token {
        data class Unit(val type: UnitType, val padding: Padding) : Token
        object Sign : Token
        data class Literal(val text: String) : Token
        data class Group(
            val children: List<Token>,
            /** Null means the group (`[...]`) renders only when some unit inside it is non-zero. */
            val guard: Guard? = null,
        ) : Token
    }

    private data class Guard(val min: Long, val max: Long) {
        /**
         * Min is inclusive and max exclusive, so `%<1H%` admits 0..3599 and `%>=1H%` admits 3600
         * and up. Guards compare the absolute total, so they ignore the sign.
         */
        fun admits(total: Long): Boolean = total in min..<max
    }

    private class Frame {
        val tokens = mutableListOf<Token>()
        var guard: Guard? = null

        fun fold(other: Guard) {
            // Guards are intersected. Contradictory ones such as `%>=2M%%<1M%` give min 120 and
            // max 60, so the group never renders.
            val current = guard ?: Guard(min = 0, max = Long.MAX_VALUE)
            guard = Guard(min = maxOf(current.min, other.min), max = minOf(current.max, other.max))
        }
    }

    companion object {
        /**
         * For example, 3725 s renders "1:02:05", 65 s renders "1:05" because the hours group is
         * hidden, and -5 s renders "-0:05".
         */
        const val DEFAULT_PATTERN = "%SIGN%[%H%:]%M?%:%SS%"

        private val KNOWN_TOKENS: Map<String, Token> = mapOf(
            "H" to Token.Unit(UnitType.HOURS, Padding.NONE),
            "HH" to Token.Unit(UnitType.HOURS, Padding.ALWAYS),
            "M" to Token.Unit(UnitType.MINUTES, Padding.NONE),
            "MM" to Token.Unit(UnitType.MINUTES, Padding.ALWAYS),
            "M?" to Token.Unit(UnitType.MINUTES, Padding.IF_HOURS),
            "S" to Token.Unit(UnitType.SECONDS, Padding.NONE),
            "SS" to Token.Unit(UnitType.SECONDS, Padding.ALWAYS),
            "S?" to Token.Unit(UnitType.SECONDS, Padding.IF_HOURS_OR_MINUTES),
            "TS" to Token.Unit(UnitType.TOTAL_SECONDS, Padding.NONE),
            "SIGN" to Token.Sign,
        )

        /**
         * At most 9 digits, so even 999999999 hours in seconds fits in a Long.
         */
        private val GUARD = Regex("""(<|>=)(\d{1,9})([HMS])""")

        private val WHITESPACE = Regex("""\s+""")

        private fun parseGuard(body: String): Guard? {
            val match = GUARD.matchEntire(body) ?: return null
            val (op, number, unit) = match.destructured
            val seconds = number.toLong() * when (unit) {
                "H" -> 3_600L
                "M" -> 60L
                else -> 1L
            }
            return if (op == "<") Guard(min = 0, max = seconds) else Guard(min = seconds, max = Long.MAX_VALUE)
        }

        /** Parses the pattern into a token tree; unknown tokens and unmatched closing brackets are ignored. */
        private fun compile(pattern: String): List<Token> {
            val root = Frame()
            val stack = ArrayDeque<Frame>()
            stack.addLast(root)
            val literal = StringBuilder()

            // Pending text is flushed before any token or bracket is added, which keeps the output
            // order the same as the pattern.
            fun flushLiteral() {
                if (literal.isNotEmpty()) {
                    stack.last().tokens.add(Token.Literal(literal.toString()))
                    literal.clear()
                }
            }

            fun closeGroup() {
                // The finished group is added to its parent frame at the position where its '['
                // appeared.
                val frame = stack.removeLast()
                stack.last().tokens.add(Token.Group(frame.tokens, frame.guard))
            }

            var index = 0
            while (index < pattern.length) {
                when (val char = pattern[index]) {
                    '%' -> {
                        // Text between two percent signs is consumed even if it is not a known
                        // token, so an unknown token produces no output.
                        val close = pattern.indexOf('%', startIndex = index + 1)
                        if (close == -1) {
                            literal.append(char)
                        } else {
                            val name = pattern.substring(index + 1, close)
                            val knownToken = KNOWN_TOKENS[name]
                            if (knownToken != null) {
                                flushLiteral()
                                stack.last().tokens.add(knownToken)
                            } else if (stack.size > 1) {
                                // Inside a group an unknown token may be a guard such as "<1H" or ">=30M".
                                parseGuard(name)?.let { stack.last().fold(it) }
                            }
                            // The loop's index++ then steps past the closing percent sign.
                            index = close
                        }
                    }
                    '[' -> {
                        flushLiteral()
                        stack.addLast(Frame())
                    }
                    ']' -> {
                        flushLiteral()
                        // A ']' with no open group is dropped, so the root frame is never removed.
                        if (stack.size > 1) closeGroup()
                    }
                    else -> literal.append(char)
                }
                index++
            }
            flushLiteral()
            // Groups left open at the end are closed implicitly, as if the pattern ended with the
            // missing ']'.
            while (stack.size > 1) closeGroup()
            return stack.last().tokens
        }
    }
}

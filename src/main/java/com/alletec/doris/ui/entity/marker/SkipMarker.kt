package com.alletec.doris.ui.entity.marker

/**
 * Represents a skip marker that allows the user to skip over intro, credits, recap or custom segments.
 *
 * @property startTimeMs The start time of the skip segment in milliseconds.
 * @property endTimeMs The end time of the skip segment in milliseconds.
 * @property type The type of skip segment (INTRO, CREDITS, RECAP, or CUSTOM).
 * @property title Optional title for the skip segment.
 * @property titleLocalizations Optional map of localized titles where keys are locale identifiers
 * (e.g., "en", "es", "pt") and values are the translated titles.
 */
data class SkipMarker @JvmOverloads constructor(
    val startTimeMs: Long,
    val endTimeMs: Long,
    val type: Type,
    val title: String? = null,
    val titleLocalizations: Map<String, String>? = null,
) {
    /**
     * Types of skip markers.
     */
    enum class Type {
        /**
         * Intro segment - can be skipped to jump past opening credits.
         */
        INTRO,

        /**
         * Credits segment - can be skipped to jump past end credits.
         */
        CREDITS,

        /**
         * Recap segment - can be skipped to jump past recap of previous episodes.
         */
        RECAP,

        /**
         * Custom segment.
         * Use this for segments that don't fit the built-in types.
         */
        CUSTOM
    }
}

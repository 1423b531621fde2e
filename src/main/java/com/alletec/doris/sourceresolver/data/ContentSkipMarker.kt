/*
 * Describes one skippable span of playback by start and end milliseconds, a category, and an
 * optional title with keyed localized titles. Type.from maps loose text to a category, and
 * equality and hashing cover all five properties.
 */
package com.alletec.doris.sourceresolver.data

data class ContentSkipMarker @JvmOverloads constructor(
    val startTimeMs: Long,
    val endTimeMs: Long,
    val type: Type,
    val title: String? = null,
    val titleLocalizations: Map<String, String>? = null
) {

    override fun toString(): String = "ContentSkipMarker(" +
            "startTimeMs=$startTimeMs, " +
            "endTimeMs=$endTimeMs, " +
            "type=$type, " +
            "title=$title, " +
            "titleLocalizations=$titleLocalizations)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContentSkipMarker) return false
        if (startTimeMs != other.startTimeMs) return false
        if (endTimeMs != other.endTimeMs) return false
        if (type != other.type) return false
        if (title != other.title) return false
        if (titleLocalizations != other.titleLocalizations) return false
        return true
    }

    override fun hashCode(): Int {
        var result = startTimeMs.hashCode()
        result = 31 * result + endTimeMs.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (titleLocalizations?.hashCode() ?: 0)
        return result
    }

    enum class Type {
        SKIP_INTRO,
        SKIP_CREDITS,
        SKIP_RECAP,
        SKIP_CUSTOM;

        companion object {
            @JvmStatic
            fun from(value: String?): Type? {
                // Trimming and uppercasing make " skip_intro " resolve to SKIP_INTRO, and a null
                // input returns null here.
                val normalized = value?.trim()?.uppercase() ?: return null
                // Matches only an exact enum name, so an unknown value such as "intro" gives null
                // instead of throwing.
                return entries.firstOrNull { it.name == normalized }
            }
        }
    }
}

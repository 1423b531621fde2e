package com.alletec.doris.entity

import java.io.Serializable

/** For one audio language, the subtitle languages the viewer prefers, best first. */
data class SmartSubtitleMapping(
    val audioLanguage: String?,
    val preferredSubtitleLanguages: MutableList<SubtitleLanguage>
) : Serializable {

    enum class KindType {
        CAPTIONS,
        SUBTITLE
    }

    data class SubtitleLanguage(val code: String, val kind: KindType) : Serializable {
        val isCaptions: Boolean
            get() = kind == KindType.CAPTIONS
    }
}

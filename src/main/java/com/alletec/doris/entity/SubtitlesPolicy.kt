package com.alletec.doris.entity

/** Which subtitle language to turn on for an audio language when the viewer chose none. */
data class SubtitlesPolicy(val items: List<SubtitlePolicy> = emptyList()) {

    data class SubtitlePolicy(val audio: String?, val subtitle: String?)

    fun hasPolicy(): Boolean = items.isNotEmpty()
}

package com.alletec.doris.entity

/** Which subtitle language to turn on for an audio language when the viewer chose none. */
data class SubtitlesPolicy(val items: List<SubtitlePolicy> = emptyList()) {

    data class SubtitlePolicy(val audio: String?, val subtitle: String?)

    fun hasPolicy(): Boolean = items.isNotEmpty()

    companion object {
        /** A policy from audio language -> subtitle language pairs; no pairs, no policy. */
        @JvmStatic
        fun from(audioToSubtitleLanguages: Map<String, String>?): SubtitlesPolicy =
            SubtitlesPolicy(audioToSubtitleLanguages.orEmpty().map { (audio, subtitle) -> SubtitlePolicy(audio, subtitle) })
    }
}

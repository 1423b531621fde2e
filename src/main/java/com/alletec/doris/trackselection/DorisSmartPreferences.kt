/*
 * Chooses audio and subtitle tracks from mappings that pair an audio language with an ordered list
 * of subtitle languages, and reorders those lists as the user picks subtitles. The constructor
 * normalizes every code through LocalizationService, so stored mappings and track languages are
 * compared in the same canonical form. The initial audio pick clears its list only after a match,
 * and the initial text pick is gated by a flag. Both delegate to getPreferredTextTrackForAudio,
 * which returns the first available subtitle in the mapping for the audio's language.
 * updatePreferredTextLanguages edits those lists in place, and getPreferredTextLanguages hands out
 * copies.
 */
package com.alletec.doris.trackselection

import androidx.media3.common.C
import com.alletec.doris.entity.SmartSubtitleMapping
import com.alletec.doris.entity.Track
import com.alletec.doris.service.LocalizationService
import com.alletec.doris.utils.TextUtils
import com.alletec.doris.utils.TrackUtils

class DorisSmartPreferences(
    preferredAudioLanguages: List<String>? = null,
    preferredSmartSubtitles: List<SmartSubtitleMapping>,
    private val localizationService: LocalizationService
) : DorisTrackPreferences {

    /**
     * Lookups use find, so only the first mapping for a given audio language is ever consulted or
     * edited.
     */
    private val preferredSubtitleMappings = mutableListOf<SmartSubtitleMapping>()
    /**
     * Set by the first getInitialTextTrack call with a non-null audio track, even if no subtitle
     * is found.
     */
    private var isInitialSubtitleSelectionDone: Boolean = false

    init {
        for (mapping in preferredSmartSubtitles) {
            // A mapping whose audio code has no canonical form is dropped. Subtitle entries that
            // fail to normalize are skipped, but the mapping is kept even if its list ends up
            // empty.
            val audioLang = getNormalizeAudioLanguage(mapping.audioLanguage)
            if (audioLang != null) {
                val textLanguages = mutableListOf<SmartSubtitleMapping.SubtitleLanguage>()
                for (textCode in mapping.preferredSubtitleLanguages) {
                    val normalizedTextCode = getNormalizeTextLanguage(textCode.code)
                    if (normalizedTextCode != null) {
                        textLanguages.add(
                            SmartSubtitleMapping.SubtitleLanguage(normalizedTextCode, textCode.kind)
                        )
                    }
                }
                preferredSubtitleMappings.add(SmartSubtitleMapping(audioLang, textLanguages))
            }
        }
    }

    private var initialAudioLanguages: List<String>? = preferredAudioLanguages

    override fun getInitialAudioTrack(assetTracks: List<Track>): Track? {
        if (assetTracks.isEmpty()) return null

        for (track in assetTracks) {
            if (track.trackType == C.TRACK_TYPE_AUDIO && initialAudioLanguages != null) {
                var initialTrack: Track? = null
                // Languages are cleared only once one matches, so a later call retries the whole
                // list. Returns null after the first audio track if none match.
                for (audioLang in initialAudioLanguages ?: emptyList()) {
                    initialTrack = getAvailableAudioTrack(audioLang, assetTracks)
                    if (initialTrack != null) {
                        initialAudioLanguages = null
                        break
                    }
                }
                return initialTrack
            }
        }
        return null
    }

    override fun getInitialTextTrack(initialAudioTrack: Track?, assetTracks: List<Track>): Track? {
        // A null audio track leaves the flag unset, so a later call can still make the initial
        // pick.
        return if (initialAudioTrack != null && !isInitialSubtitleSelectionDone) {
            // this will force the initial track selection runs only once
            isInitialSubtitleSelectionDone = true
            getPreferredTextTrackForAudio(initialAudioTrack, assetTracks)
        } else null
    }

    override fun getPreferredTextTrackForAudio(audioTrack: Track, assetTracks: List<Track>): Track? {
        val selectedAudioLanguage = getNormalizeAudioLanguage(audioTrack.language)
        val languagePreference = preferredSubtitleMappings.find { key ->
            TextUtils.equalsIgnoreCase(selectedAudioLanguage, key.audioLanguage)
        } ?: return null
        var initialTrack: Track? = null
        // Entries are tried in stored order. With [de subtitle, en captions] and only an English
        // captions track, the second entry returns it.
        for (textLanguage in languagePreference.preferredSubtitleLanguages) {
            initialTrack = getAvailableTextTrack(textLanguage, assetTracks)
            if (initialTrack != null) {
                break
            }
        }
        return initialTrack
    }

    override fun updatePreferredTextLanguages(textTrack: Track, assetTracks: List<Track>): List<SmartSubtitleMapping>? {
        // With no selected audio track, or an audio language without a canonical code, there is
        // nothing to update and null is returned.
        val selectedAudioTrack = getSelectedAudioTrack(assetTracks) ?: return null
        val normalizeAudioLanguage = getNormalizeAudioLanguage(selectedAudioTrack.language)
        if (normalizeAudioLanguage == null) return null
        val languagePreference = preferredSubtitleMappings.find { key ->
            TextUtils.equalsIgnoreCase(normalizeAudioLanguage, key.audioLanguage)
        }
        // The list belongs to the stored mapping, so every edit below changes preferences
        // directly. Without a mapping, a fresh list is used and is stored only at the end.
        val subtitleLanguages = languagePreference?.preferredSubtitleLanguages ?: mutableListOf()
        // Turning subtitles off removes every entry that currently resolves to a track, so none is
        // auto-picked again for this audio. Null means nothing changed, which includes the case
        // where no mapping exists.
        if (textTrack.isOff) {
            // remove all tracks that are present in asset tracks and return update mapping
            val previousSize = subtitleLanguages.size
            subtitleLanguages.retainAll { key ->
                getAvailableTextTrack(key, assetTracks) == null
            }
            return if (previousSize != subtitleLanguages.size) getPreferredTextLanguages() else null
        } else {
            // This is the position of the entry getPreferredTextTrackForAudio would pick now, or
            // the list size if none resolves.
            val currentTextIndex = getTextIndex(
                subtitleLanguages.find { key ->
                    getAvailableTextTrack(key, assetTracks) != null
                },
                subtitleLanguages
            )
            // Exact matching against the chosen track alone finds the entry that names it by
            // canonical code.
            val availableTextTrack = subtitleLanguages.find { key ->
                getAvailableTextTrack(key, listOf(textTrack), true) != null
            }

            if (availableTextTrack != null) {
                val selectedTextIndex = getTextIndex(availableTextTrack, subtitleLanguages)
                // An entry already at or ahead of the current pick needs no change. For [en, fr,
                // de] with en current and de chosen, de moves to index 0, giving [de, en, fr].
                if (selectedTextIndex <= currentTextIndex) return null
                subtitleLanguages.removeAt(selectedTextIndex)
                subtitleLanguages.add(currentTextIndex, availableTextTrack)
                return getPreferredTextLanguages()
            } else {
                // The chosen track is not listed yet, so it is inserted at the current pick's
                // position, or appended. Its kind comes from isCaptions.
                val normalizeLanguage = getNormalizeTextLanguage(textTrack.language)
                if (normalizeLanguage == null) return null
                subtitleLanguages.add(
                    currentTextIndex,
                    SmartSubtitleMapping.SubtitleLanguage(
                        normalizeLanguage,
                        if (textTrack.isCaptions) SmartSubtitleMapping.KindType.CAPTIONS else SmartSubtitleMapping.KindType.SUBTITLE
                    )
                )
                if (languagePreference != null) {
                    // language preference for this audio already exist, no need to create
                    return getPreferredTextLanguages()
                }
            }
        }

        // Reached only when no mapping existed for this audio language, so the new list is stored
        // here.
        preferredSubtitleMappings.add(SmartSubtitleMapping(normalizeAudioLanguage, subtitleLanguages))
        return getPreferredTextLanguages()
    }

    override fun getPreferredTextLanguages(): List<SmartSubtitleMapping> {
        // Each subtitle list is copied, so changes callers make to the returned lists do not reach
        // the stored mappings.
        val smartSubtitles = ArrayList<SmartSubtitleMapping>(preferredSubtitleMappings.size)
        preferredSubtitleMappings.forEach { mapping ->
            smartSubtitles.add(
                SmartSubtitleMapping(mapping.audioLanguage, ArrayList(mapping.preferredSubtitleLanguages))
            )
        }
        return smartSubtitles
    }

    private fun getSelectedAudioTrack(assetTracks: List<Track>): Track? {
        return TrackUtils.findSelectedTrack(assetTracks, C.TRACK_TYPE_AUDIO)
    }

    /**
     * Returns the first audio track, in asset order, whose language isMatch accepts.
     */
    private fun getAvailableAudioTrack(audioLang: String, assetTracks: List<Track>): Track? {
        return assetTracks.find { track ->
            track.trackType == C.TRACK_TYPE_AUDIO && localizationService.isMatch(track.language, audioLang)
        }
    }

    /**
     *
     * @param text The subtitle language to find
     * @param assetTracks The list of assetTracks
     * @param exactMatch if true, only tracks whose canonical language code equals the `text` code are matched.
     * @return The matching text track, `null` if nothing found.
     */
    private fun getAvailableTextTrack(
        text: SmartSubtitleMapping.SubtitleLanguage,
        assetTracks: List<Track>,
        exactMatch: Boolean = false
    ): Track? {
        val textTrack: Track? = assetTracks.find { track ->
            track.trackType == C.TRACK_TYPE_TEXT &&
                track.isCaptions == text.isCaptions &&
                getNormalizeTextLanguage(track.language) == text.code
        }
        // The looser isMatch pass runs only when exactMatch is false and the exact pass found
        // nothing. An exact canonical match anywhere in the list therefore wins over a loose one.
        return if (!exactMatch && textTrack == null) {
            assetTracks.find { track ->
                track.trackType == C.TRACK_TYPE_TEXT &&
                    track.isCaptions == text.isCaptions &&
                    localizationService.isMatch(track.language, text.code)
            }
        } else {
            textTrack
        }
    }

    private fun getTextIndex(
        text: SmartSubtitleMapping.SubtitleLanguage?,
        textLanguages: List<SmartSubtitleMapping.SubtitleLanguage>
    ): Int {
        val index = if (text != null) textLanguages.indexOf(text) else -1
        // A null or unlisted entry maps to the list size. For a 3-entry list this gives 3, so
        // inserting there appends.
        return if (index >= 0) index else textLanguages.size
    }

    private fun getNormalizeAudioLanguage(language: String?): String? {
        // Audio and text codes differ only in the boolean passed to getCanonicalLanguageCode.
        // Mappings and tracks must use the same form to compare equal.
        return localizationService.getCanonicalLanguageCode(language, false)
    }

    private fun getNormalizeTextLanguage(language: String?): String? {
        return localizationService.getCanonicalLanguageCode(language, true)
    }
}

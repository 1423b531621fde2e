/*
 * Chooses the initial audio and text tracks by walking ordered lists of preferred languages and
 * taking the first language that TrackUtils.findMatchingTrack resolves among the asset tracks.
 * Each list is consumed on the first call that sees a track of its type, so selection is attempted
 * once per type whether or not anything matched. Later calls return null. Subtitle choice does not
 * follow audio changes.
 */
package com.alletec.doris.trackselection

import androidx.media3.common.C
import com.alletec.doris.entity.Track
import com.alletec.doris.service.LocalizationService
import com.alletec.doris.utils.TrackUtils

class DorisSimplerPreferences(
    preferredAudioLanguages: List<String>? = null,
    preferredTextLanguages: List<String>? = null,
    private val localizationService: LocalizationService
) : DorisTrackPreferences {

    /**
     * Set to null by the first call that finds any audio track, even when no language matched, so
     * initial selection is never retried.
     */
    private var initialAudioLanguages: List<String>? = preferredAudioLanguages
    private var initialTextLanguages: List<String>? = preferredTextLanguages

    override fun getInitialAudioTrack(assetTracks: List<Track>): Track? {
        if (assetTracks.isEmpty()) {
            return null
        }
        var initialTrack: Track? = null
        for (track in assetTracks) {
            // The loop only checks that a track of this type exists. The track itself is not used,
            // and the search covers all asset tracks.
            if (track.trackType == C.TRACK_TYPE_AUDIO && initialAudioLanguages != null) {
                val preferredLanguages = initialAudioLanguages ?: emptyList()
                initialTrack = getAvailableTrack(C.TRACK_TYPE_AUDIO, preferredLanguages, assetTracks)
                initialAudioLanguages = null
                break
            }
        }
        return initialTrack
    }

    override fun getInitialTextTrack(initialAudioTrack: Track?, assetTracks: List<Track>): Track? {
        if (assetTracks.isEmpty()) {
            return null
        }
        var initialTrack: Track? = null
        for (track in assetTracks) {
            if (track.trackType == C.TRACK_TYPE_TEXT && initialTextLanguages != null) {
                val preferredLanguages = initialTextLanguages ?: emptyList()
                initialTrack = getAvailableTrack(C.TRACK_TYPE_TEXT, preferredLanguages, assetTracks)
                initialTextLanguages = null
                break
            }
        }
        return initialTrack
    }

    override fun getPreferredTextTrackForAudio(audioTrack: Track, assetTracks: List<Track>): Track? {
        // Keeps whatever text track is currently selected; the audio track is ignored.
        return TrackUtils.findSelectedTrack(assetTracks, C.TRACK_TYPE_TEXT)
    }

    private fun getAvailableTrack(
        trackType: Int,
        preferredLanguages: List<String>,
        assetTracks: List<Track>
    ): Track? {
        // Languages are tried in list order. For ["fr", "en"], a null result for "fr" moves on to
        // "en", and the first non-null result wins.
        for (preferredLanguage in preferredLanguages) {
            val selected = TrackUtils.findMatchingTrack(localizationService, assetTracks, trackType, preferredLanguage)
            if (selected != null) {
                return selected
            }
        }
        return null
    }
}

package com.alletec.doris.utils

import com.alletec.doris.entity.Track
import com.alletec.doris.service.LocalizationService

object TrackUtils {
    /** The first selected track of the type, the "off" option included. */
    @JvmStatic
    fun findSelectedTrack(tracks: List<Track>, trackType: Int): Track? =
        tracks.firstOrNull { it.trackType == trackType && it.isSelected }

    /** The first track of the type (not "off") whose language matches; null for a null language. */
    @JvmStatic
    fun findMatchingTrack(
        localizationService: LocalizationService,
        tracks: List<Track>,
        trackType: Int,
        language: String?
    ): Track? {
        language ?: return null
        return tracks.firstOrNull {
            it.trackType == trackType && !it.isOff && localizationService.isMatch(it.language, language)
        }
    }
}

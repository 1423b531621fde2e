package com.alletec.doris.trackselection

import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackGroup
import com.alletec.doris.entity.Track
import com.alletec.doris.service.LocalizationService

/** Builds Track entries from media3 track groups, and the "off" subtitle option. */
class TrackBuilder(private val localizationService: LocalizationService) {

    /** The "off" option of the subtitle list. */
    fun createOffOption(isSelected: Boolean): Track = Track(
        C.TRACK_TYPE_TEXT, OFF_ID, null,
        localizationService.config.label(LocalizationService.Config.LabelKey.OFF),
        false, true, isSelected
    )

    /** A Track for a group's first format; its id is the group's id. */
    fun buildFromMedia3Track(trackGroup: TrackGroup, isSelected: Boolean): Track {
        val format = trackGroup.getFormat(0)
        val mimeType = format.sampleMimeType ?: format.containerMimeType
        val trackType = if (trackGroup.type != C.TRACK_TYPE_UNKNOWN) trackGroup.type else MimeTypes.getTrackType(mimeType)
        val isCaptions = format.roleFlags and (C.ROLE_FLAG_CAPTION or C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND) != 0 ||
            mimeType == MimeTypes.APPLICATION_CEA608 || mimeType == MimeTypes.APPLICATION_CEA708
        val language = format.language
        val label = format.label ?: language?.let { localizationService.getLocalizedLanguageLabel(it) }
        return Track(trackType, trackGroup.id, language, label, isCaptions, false, isSelected)
    }

    companion object {
        const val OFF_ID = "off"
    }
}

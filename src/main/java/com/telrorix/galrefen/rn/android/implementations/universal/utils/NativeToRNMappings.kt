/*
 * Converts player-library entities (skip markers, bandwidth modes, tracks and subtitle mappings)
 * into the generated types sent to React Native. The enum conversions are exhaustive whens, so a
 * new library constant fails to compile until it is mapped. The composite conversions build their
 * fields by calling the nested toRN extensions.
 */
package com.telrorix.galrefen.rn.android.implementations.universal.utils

import com.telrorix.galrefen.rn.android.generated.types.RNAudioLanguage
import com.telrorix.galrefen.rn.android.generated.types.RNBandwidthPolicyMode
import com.telrorix.galrefen.rn.android.generated.types.RNSkipMarkerData
import com.telrorix.galrefen.rn.android.generated.types.RNSkipMarkerType
import com.telrorix.galrefen.rn.android.generated.types.RNSmartSubtitleMapping
import com.telrorix.galrefen.rn.android.generated.types.RNSubtitleLanguage
import com.telrorix.galrefen.rn.android.generated.types.RNSubtitleLanguageType
import com.telrorix.galrefen.rn.android.generated.types.RNTrackChangedData
import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.entity.SmartSubtitleMapping
import com.alletec.doris.entity.Track
import com.alletec.doris.ui.entity.marker.SkipMarker

/**
 * Times keep their millisecond unit and only change type, e.g. 90000L becomes 90000.0.
 */
internal fun SkipMarker.toRN(): RNSkipMarkerData =
    RNSkipMarkerData(
        startTime = startTimeMs.toDouble(),
        endTime = endTimeMs.toDouble(),
        type = type.toRN(),
    )

internal fun SkipMarker.Type.toRN(): RNSkipMarkerType =
    when (this) {
        SkipMarker.Type.INTRO -> RNSkipMarkerType.INTRO
        SkipMarker.Type.CREDITS -> RNSkipMarkerType.CREDITS
        SkipMarker.Type.RECAP -> RNSkipMarkerType.RECAP
        SkipMarker.Type.CUSTOM -> RNSkipMarkerType.CUSTOM
    }

internal fun BandwidthPolicy.Mode.toRN(): RNBandwidthPolicyMode =
    when (this) {
        // HIGHER_BANDWIDTH is exposed as UNLIMITED; the other modes keep their names.
        BandwidthPolicy.Mode.HIGHER_BANDWIDTH -> RNBandwidthPolicyMode.UNLIMITED
        BandwidthPolicy.Mode.DATA_SAVER -> RNBandwidthPolicyMode.DATA_SAVER
        BandwidthPolicy.Mode.AUTO -> RNBandwidthPolicyMode.AUTO
    }

/**
 * Arguments are positional, language then name; either one being null becomes an empty string.
 */
internal fun Track.toRN(): RNTrackChangedData =
    RNTrackChangedData(
        language.orEmpty(),
        name.orEmpty(),
    )


/**
 * Each preferred subtitle language is converted in list order, and an empty list stays empty.
 */
internal fun SmartSubtitleMapping.toRN(): RNSmartSubtitleMapping =
    RNSmartSubtitleMapping(
        audioLanguage = RNAudioLanguage(audioLanguage),
        preferredSubtitleLanguages = this.preferredSubtitleLanguages.map { it.toRN() }
    )


internal fun SmartSubtitleMapping.SubtitleLanguage.toRN(): RNSubtitleLanguage =
    RNSubtitleLanguage(
        code,
        kind.toRN(),
    )

internal fun SmartSubtitleMapping.KindType.toRN(): RNSubtitleLanguageType =
    when (this) {
        // The singular SUBTITLE maps to the plural SUBTITLES.
        SmartSubtitleMapping.KindType.SUBTITLE -> RNSubtitleLanguageType.SUBTITLES
        SmartSubtitleMapping.KindType.CAPTIONS -> RNSubtitleLanguageType.CAPTIONS
    }

/*
 * Turns a React Native ReadableMap into RNVideoData, an immutable pair of source and config
 * records. createFromReadableMap reads the nested "source" and "config" maps and returns null when
 * either map is absent, or when the source has no "id". The extension parsers read each key with
 * null-tolerant getters and fall back to defaults for missing keys. Malformed list entries are
 * dropped through mapNotNull, so they never reject the whole source. isSameAs compares seek
 * ranges, and copyFrom replaces the content id while clearing position-related fields.
 */
package com.telrorix.video.props

import androidx.media3.common.C
import androidx.media3.common.endeavor.LimitedSeekRange
import com.telrorix.util.getArrayOrNull
import com.telrorix.util.getBooleanOrDefault
import com.telrorix.util.getBooleanOrNull
import com.telrorix.util.getDoubleOrNull
import com.telrorix.util.getIntOrDefault
import com.telrorix.util.getIntOrNull
import com.telrorix.util.getMapOrNull
import com.telrorix.util.getStringOrNull
import com.telrorix.util.toNonNullMapList
import com.telrorix.util.toNonNullStringList
import com.telrorix.util.toStringMapOrNull
import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.entity.SmartSubtitleMapping
import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.service.BeaconService
import com.alletec.doris.sourceresolver.WatchContext
import com.facebook.react.bridge.ReadableMap
import java.util.Locale
import kotlin.math.roundToLong

data class RNVideoData(
    val source: RNSource,
    val config: RNConfig,
) {
    data class RNSource(
        val id: String,
        val isLive: Boolean,
        val resumePosition: Long,
        val delay: Int,
        val limitedSeekableRange: LimitedSeekRange?,
        val bandwidthPolicy: BandwidthPolicy?,
        val preferredAudioTracks: List<String>?,
        val preferredSubtitleTracks: List<String>?,
        val preferredSmartSubtitles: List<SmartSubtitleMapping>?,
        val watchContextList: List<WatchContext>?,
        val beaconContext: BeaconService.BeaconContext?,
        val preferDownloaded: Boolean?,
        val allowClientSideAds: Boolean?,
    ) {

        /**
         * Returns the first context whose id matches, or null when the list is null or nothing
         * matches.
         */
        fun watchContext(contextId: String): WatchContext? = watchContextList?.find { it.id == contextId }
    }

    data class RNConfig(
        val isPipEnabled: Boolean?,
        val isChromecastEnabled: Boolean?,
        val isAutoPlayNextEnabled: Boolean?,
        val isWatchFromStartMarkerEnabled: Boolean?,
        val realm: String?,
        val env: ApiConfig.Env,
        val contentLanguageCode: String?,
        val adsMacroHeaders: Map<String, String>?,
        val muxConfig: Map<String, String>?,
    )

    companion object {
        /**
         * Source is parsed first; a missing source or id short-circuits to null before config is
         * read.
         */
        fun createFromReadableMap(data: ReadableMap): RNVideoData? {
            val source = createRNSourceFromReadableMap(data) ?: return null
            val config = createRNConfigFromReadableMap(data) ?: return null
            return RNVideoData(source, config)
        }

        fun createRNSourceFromReadableMap(data: ReadableMap): RNSource? {
            return data.getMapOrNull("source")?.createSource()
        }

        fun createRNConfigFromReadableMap(data: ReadableMap): RNConfig? {
            return data.getMapOrNull("config")?.createConfig()
        }
    }
}

/**
 * Never returns null. Absent booleans stay null so callers can tell "unset" from false, except
 * isAutoPlayNextEnabled, which defaults to true.
 */
fun ReadableMap.createConfig(): RNVideoData.RNConfig {
    val isPipEnabled = getBooleanOrNull("isPipEnabled")
    val isChromecastEnabled = getBooleanOrNull("isChromecastEnabled")
    val isAutoPlayNextEnabled = getBooleanOrDefault("isAutoPlayNextEnabled", true)
    val isWatchFromStartMarkerEnabled = getBooleanOrNull("isWatchFromStartMarkerEnabled")
    val realm = getStringOrNull("realm")
    val environment = getStringOrNull("environment")
    // Matching is exact and case-sensitive: "stag" gives STAGING, but "STAG", "staging" or a
    // missing key all fall through to PRODUCTION.
    val env = when (environment) {
        "dev" -> ApiConfig.Env.DEVELOPMENT
        "stag" -> ApiConfig.Env.STAGING
        "qa" -> ApiConfig.Env.QA
        "prod" -> ApiConfig.Env.PRODUCTION
        else -> ApiConfig.Env.PRODUCTION
    }
    val contentLanguageCode = getStringOrNull("contentLanguageCode")
    val adsMacroHeaders = getMapOrNull("adsMacroHeaders")?.toStringMapOrNull()
    val muxConfig = getMapOrNull("muxConfig")?.toStringMapOrNull()
    return RNVideoData.RNConfig(
        isPipEnabled,
        isChromecastEnabled,
        isAutoPlayNextEnabled,
        isWatchFromStartMarkerEnabled,
        realm,
        env,
        contentLanguageCode,
        adsMacroHeaders,
        muxConfig,
    )
}

/**
 * Only "id" is required; a missing id yields null, and every other key is optional.
 */
fun ReadableMap.createSource(): RNVideoData.RNSource? {
    return getStringOrNull("id")?.let { id ->
        val isLive = getBooleanOrDefault("live", false)
        // Worked example: 12.6 rounds to 13, then becomes 13000 for VOD and stays 13 for live.
        // Rounding happens before the positive check, so 0.4, 0, negatives or a missing key all
        // give the -1 sentinel.
        val seconds = getDoubleOrNull("resumePosition")
        // VOD positions arrive in seconds and are converted to milliseconds; live positions are kept as-is
        val resumeTimeMs = seconds?.roundToLong()
            ?.takeIf { it > 0 }
            ?.let { if (isLive) it else it * 1000 }
            ?: -1
        // A missing delay becomes 0.
        val delay = getIntOrDefault("delay", 0)
        val limitedSeekableRange = getMapOrNull("limitedSeekableRange")?.toLimitedSeekRange()
        val bandwidthPolicy = getMapOrNull("bandwidthPolicy")?.toBandwidthPolicy()
        val preferredAudioTracks = getArrayOrNull("preferredAudioTracks")?.toNonNullStringList()
        val preferredSubtitleTracks = getArrayOrNull("preferredSubtitleTracks")?.toNonNullStringList()
        // Entries that toWatchContext rejects (missing id or type, unknown type, watchlist without
        // owner) are skipped individually.
        val watchContexts = getArrayOrNull("watchContext")?.toNonNullMapList()?.mapNotNull { it.toWatchContext() }
        val preferredSmartSubtitles = getArrayOrNull("preferredSmartSubtitles")?.toNonNullMapList()?.mapNotNull {
            it.toSmartSubtitleMapping()
        }
        // Read as a double because bridge numbers arrive that way, then truncated toward zero, so
        // 2.9 becomes 2 before lookup.
        val beaconContext = getDoubleOrNull("beaconContext")
            ?.toInt()
            ?.let { BeaconService.BeaconContext.fromValue(it) }
        val preferDownloaded = getBooleanOrNull("preferDownloaded")
        // Unlike preferDownloaded, which stays null when absent, client-side ads default to
        // allowed.
        val allowClientSideAds = getBooleanOrDefault("allowClientSideAds", true)
        RNVideoData.RNSource(
            id = id,
            isLive = isLive,
            resumePosition = resumeTimeMs,
            delay = delay,
            limitedSeekableRange = limitedSeekableRange,
            bandwidthPolicy = bandwidthPolicy,
            preferredAudioTracks = preferredAudioTracks,
            preferredSubtitleTracks = preferredSubtitleTracks,
            preferredSmartSubtitles = preferredSmartSubtitles,
            watchContextList = watchContexts,
            beaconContext = beaconContext,
            preferDownloaded = preferDownloaded,
            allowClientSideAds = allowClientSideAds,
        )
    }
}

/**
 * An entry needs audio.code; without it the mapping is dropped. A missing "subtitles" array yields
 * an empty mutable list rather than null.
 */
private fun ReadableMap.toSmartSubtitleMapping(): SmartSubtitleMapping? {
    return getMapOrNull("audio")?.getStringOrNull("code")?.let { audioCode ->
        val subtitles = getArrayOrNull("subtitles")?.toNonNullMapList()?.mapNotNull {
            it.toSubtitleLanguage()
        }
        SmartSubtitleMapping(
            audioLanguage = audioCode,
            preferredSubtitleLanguages = subtitles?.toMutableList() ?: mutableListOf(),
        )
    }
}

/**
 * An entry needs both a code and a recognised kind; otherwise it returns null and is filtered out
 * by the caller.
 */
private fun ReadableMap.toSubtitleLanguage(): SmartSubtitleMapping.SubtitleLanguage? {
    val subtitleTrackCode = getStringOrNull("code") ?: return null
    // Lowercasing with Locale.ROOT makes the match case-insensitive regardless of device locale,
    // so "Captions" maps to CAPTIONS.
    val subtitleKind = when (getStringOrNull("kind")?.lowercase(Locale.ROOT)) {
        "subtitles" -> {
            SmartSubtitleMapping.KindType.SUBTITLE
        }

        "captions" -> {
            SmartSubtitleMapping.KindType.CAPTIONS
        }

        else -> {
            null
        }
    } ?: return null
    return SmartSubtitleMapping.SubtitleLanguage(
        code = subtitleTrackCode,
        kind = subtitleKind,
    )
}

private fun ReadableMap.toWatchContext(): WatchContext? {
    val id = getStringOrNull("id") ?: return null
    val typeString = getStringOrNull("type") ?: return null
    // valueOf throws for an unknown name; runCatching turns that into null, so an unrecognised
    // type skips the entry. Example: "watchlist" becomes "WATCHLIST".
    val type = typeString.uppercase(Locale.ROOT)
        .runCatching { WatchContext.ContextType.valueOf(this) }
        .getOrNull() ?: return null
    // Watchlist contexts also need an owner; the return inside the argument list drops the entry
    // when watchlistOwnerId is missing.
    if (type == WatchContext.ContextType.WATCHLIST) {
        return WatchContext.WatchlistContext(
            contextId = id,
            ownerExternalId = getStringOrNull("watchlistOwnerId") ?: return null,
        )
    }
    return WatchContext(type, id)
}

/**
 * Missing bounds become C.TIME_UNSET; present values are rounded to whole units without
 * conversion.
 */
private fun ReadableMap.toLimitedSeekRange(): LimitedSeekRange {
    val start = getDoubleOrNull("start")?.roundToLong() ?: C.TIME_UNSET
    val end = getDoubleOrNull("end")?.roundToLong() ?: C.TIME_UNSET
    val seekToStart = getBooleanOrDefault("seekToStart", false)
    return LimitedSeekRange.from(start, end, seekToStart)
}

private fun ReadableMap.toBandwidthPolicy(): BandwidthPolicy {
    val mode = getStringOrNull("mode")
    // A missing threshold is passed through as null.
    val maxAllowedBandwidth = getIntOrNull("threshold")
    return BandwidthPolicy.create(mode, maxAllowedBandwidth)
}

/**
 * Ranges count as equal when both are null, or both are present with the same originalStartTimeMs
 * and originalEndTimeMs; seekToStart and any other fields are not compared.
 */
fun LimitedSeekRange?.isSameAs(
    other: LimitedSeekRange?,
): Boolean {
    return (this == null && other == null) ||
        (
            this != null &&
                other != null &&
                originalStartTimeMs == other.originalStartTimeMs &&
                originalEndTimeMs == other.originalEndTimeMs
            )
}

/**
 * Keeps config and the remaining source fields, such as tracks, policies and contexts. Resets
 * resumePosition to the same -1 sentinel createSource uses for "no position", sets delay to 0 and
 * clears the seek range so none of them carry over to the new content.
 */
fun RNVideoData.copyFrom(
    id: String,
    isLive: Boolean,
) = copy(
    source = source.copy(
        id = id,
        isLive = isLive,
        resumePosition = -1,
        delay = 0,
        limitedSeekableRange = null,
    ),
)

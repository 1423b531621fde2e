package com.telrorix.video.props

import androidx.media3.common.endeavor.LimitedSeekRange
import com.telrorix.util.getMapOrNull
import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.entity.SmartSubtitleMapping
import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.service.BeaconService
import com.alletec.doris.sourceresolver.WatchContext
import com.facebook.react.bridge.ReadableMap

data class RNVideoData(
    val source: RNSource,
    val config: RNConfig,
) {
    /**
     * id, isLive, resumePosition and delay are required; every other field is nullable.
     */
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
    )

    /**
     * env is the only required field; every other option is nullable.
     */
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
         * Returns null unless both the "source" and "config" maps yield a value, so a partial
         * RNVideoData is never built.
         */
        fun createFromReadableMap(data: ReadableMap): RNVideoData? {
            // Source is read first, so a missing source returns before config is parsed at all.
            val source = createRNSourceFromReadableMap(data) ?: return null
            val config = createRNConfigFromReadableMap(data) ?: return null
            return RNVideoData(source, config)
        }

        /**
         * Null when getMapOrNull gives no "source" map; otherwise whatever createSource returns
         * for that nested map.
         */
        fun createRNSourceFromReadableMap(data: ReadableMap): RNSource? {
            return data.getMapOrNull("source")?.createSource()
        }

        fun createRNConfigFromReadableMap(data: ReadableMap): RNConfig? {
            return data.getMapOrNull("config")?.createConfig()
        }
    }
}

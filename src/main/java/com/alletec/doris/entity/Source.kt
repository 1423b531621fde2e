package com.alletec.doris.entity

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.endeavor.LimitedSeekRange
import com.alletec.doris.common.ad.AdGlobalSettings
import com.alletec.doris.service.BeaconService
import com.telrorix.shield.drm.entity.ActionToken

/** What ExoDoris plays: the media item and what goes with it. Built by SourceBuilder. */
class Source internal constructor(
    val id: String?,
    val url: String,
    val mimeType: String?,
    val mediaItem: MediaItem,
    val contentType: Int,
    val isLive: Boolean,
    val resumePosition: Long,
    val shouldPlayWhenReady: Boolean,
    val preferredAudioLanguages: List<String>?,
    val preferredTextLanguages: List<String>?,
    val preferredSmartSubtitles: List<SmartSubtitleMapping>?,
    val limitedSeekRange: LimitedSeekRange?,
    val adGlobalSettings: AdGlobalSettings?,
    val imaCsaiProperties: ImaCsaiProperties?,
    val amtSsaiProperties: AmtSsaiProperties?,
    val yoSsaiProperties: YoSsaiProperties?,
    val midRollAdTagUri: Uri?,
    val midRollSlateUri: Uri?,
    val muxProperties: Map<String, Any?>?,
    val correlationId: String?,
    internal val mediaItemBuilder: MediaItem.Builder?,
    val previewBifUrl: String? = null,
    /** When a premiere starts (epoch ms); 0 when it is not one. */
    val scheduledAt: Long = 0L,
    val textTracks: List<TextTrack>? = null,
    val drmParams: ActionToken? = null,
    val convivaProperties: Map<String, Any?>? = null,
    val shouldPlayOffline: Boolean = false,
    val beaconContext: BeaconService.BeaconContext? = null,
    val imaDaiProperties: ImaDaiProperties? = null,
) {
    /** C.TIME_UNSET when no resume position was given. */
    fun hasResumePosition(): Boolean = resumePosition != C.TIME_UNSET

    companion object {
        /** The ad integration a source asks for, server-side first; null for none. */
        @JvmStatic
        fun getAdType(source: Source?): AdType? = when {
            source == null -> null
            source.yoSsaiProperties != null -> AdType.YO_SSAI
            source.amtSsaiProperties != null -> AdType.AMT_SSAI
            source.imaDaiProperties != null -> AdType.IMA_DAI
            source.imaCsaiProperties != null -> if (source.isLive) AdType.IMA_CSAI_LIVE else AdType.IMA_CSAI
            else -> null
        }
    }
}

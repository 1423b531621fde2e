/*
 * Collects a source's settings through chainable setters and turns them into an immutable Source
 * in build. There, the given MediaItem.Builder, or a new one, is completed with the URI, media id,
 * mime type, side-loaded subtitles and Widevine DRM. The copy constructor loads every field from
 * an existing Source, so a caller can change a few and build again. The companion prepares a
 * silent WAV as a Base64 data URI, with NO_WRAP so that no line breaks end up inside the URI.
 */
package com.alletec.doris.entity

import android.net.Uri
import android.util.Base64
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.endeavor.LimitedSeekRange
import androidx.media3.common.util.Util
import com.alletec.doris.common.ad.AdGlobalSettings
import com.alletec.doris.service.BeaconService
import com.telrorix.shield.drm.entity.ActionToken
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Builds a Source; a copy constructor starts from an existing one. */
class SourceBuilder() {
    private var id: String? = null
    private var url: String? = null
    private var mimeType: String? = null
    private var isLive = false
    /**
     * C.TIME_UNSET means no resume position, so Source.hasResumePosition reports false unless
     * setResumePosition is called.
     */
    private var resumePosition = C.TIME_UNSET
    private var shouldPlayWhenReady = true
    private var preferredAudioLanguages: List<String>? = null
    private var preferredTextLanguages: List<String>? = null
    private var preferredSmartSubtitles: List<SmartSubtitleMapping>? = null
    private var limitedSeekRange: LimitedSeekRange? = null
    private var adGlobalSettings: AdGlobalSettings? = null
    private var imaCsaiProperties: ImaCsaiProperties? = null
    private var amtSsaiProperties: AmtSsaiProperties? = null
    private var yoSsaiProperties: YoSsaiProperties? = null
    private var midRollAdTagUri: Uri? = null
    private var midRollSlateUri: Uri? = null
    private var muxProperties: Map<String, Any?>? = null
    private var correlationId: String? = null
    private var mediaItemBuilder: MediaItem.Builder? = null
    private var previewBifUrl: String? = null
    private var scheduledAt = 0L
    private var textTracks: List<TextTrack>? = null
    private var drmParams: ActionToken? = null
    private var convivaProperties: Map<String, Any?>? = null
    private var shouldPlayOffline = false
    private var beaconContext: BeaconService.BeaconContext? = null
    private var imaDaiProperties: ImaDaiProperties? = null

    /**
     * References are copied, not contents: lists, maps and property objects are shared with the
     * given Source. A field added to Source and to this builder must be copied here too, or a
     * rebuilt source loses it.
     */
    constructor(source: Source) : this() {
        id = source.id
        url = source.url
        mimeType = source.mimeType
        isLive = source.isLive
        resumePosition = source.resumePosition
        shouldPlayWhenReady = source.shouldPlayWhenReady
        preferredAudioLanguages = source.preferredAudioLanguages
        preferredTextLanguages = source.preferredTextLanguages
        preferredSmartSubtitles = source.preferredSmartSubtitles
        limitedSeekRange = source.limitedSeekRange
        adGlobalSettings = source.adGlobalSettings
        imaCsaiProperties = source.imaCsaiProperties
        amtSsaiProperties = source.amtSsaiProperties
        yoSsaiProperties = source.yoSsaiProperties
        midRollAdTagUri = source.midRollAdTagUri
        midRollSlateUri = source.midRollSlateUri
        muxProperties = source.muxProperties
        correlationId = source.correlationId
        // This is the same builder object the given Source holds, and build completes it in place,
        // so building from this copy also changes it.
        mediaItemBuilder = source.mediaItemBuilder
        previewBifUrl = source.previewBifUrl
        scheduledAt = source.scheduledAt
        textTracks = source.textTracks
        drmParams = source.drmParams
        convivaProperties = source.convivaProperties
        shouldPlayOffline = source.shouldPlayOffline
        beaconContext = source.beaconContext
        imaDaiProperties = source.imaDaiProperties
    }

    fun setId(id: String?) = apply { this.id = id }
    fun setUrl(url: String?) = apply { this.url = url }
    fun setMimeType(mimeType: String?) = apply { this.mimeType = mimeType }
    fun setIsLive(isLive: Boolean) = apply { this.isLive = isLive }
    fun setResumePosition(resumePosition: Long) = apply { this.resumePosition = resumePosition }
    fun setShouldPlayWhenReady(shouldPlayWhenReady: Boolean) = apply { this.shouldPlayWhenReady = shouldPlayWhenReady }
    fun setPreferredAudioLanguages(languages: List<String>?) = apply { preferredAudioLanguages = languages }
    fun setPreferredTextLanguages(languages: List<String>?) = apply { preferredTextLanguages = languages }
    fun setPreferredSmartSubtitles(mappings: List<SmartSubtitleMapping>?) = apply { preferredSmartSubtitles = mappings }
    fun setLimitedSeekRange(limitedSeekRange: LimitedSeekRange?) = apply { this.limitedSeekRange = limitedSeekRange }
    fun setAdGlobalSettings(adGlobalSettings: AdGlobalSettings?) = apply { this.adGlobalSettings = adGlobalSettings }
    fun setImaCsaiProperties(properties: ImaCsaiProperties?) = apply { imaCsaiProperties = properties }
    fun setImaDaiProperties(properties: ImaDaiProperties?) = apply { imaDaiProperties = properties }
    fun setAmtSsaiProperties(properties: AmtSsaiProperties?) = apply { amtSsaiProperties = properties }
    fun setYoSsaiProperties(properties: YoSsaiProperties?) = apply { yoSsaiProperties = properties }
    fun setMidRollAdTagUri(uri: Uri?) = apply { midRollAdTagUri = uri }
    fun setMidRollSlateUri(uri: Uri?) = apply { midRollSlateUri = uri }
    /**
     * Both values are set together; passing null for either clears it.
     */
    fun setMuxProperties(properties: Map<String, Any?>?, correlationId: String?) = apply {
        muxProperties = properties
        this.correlationId = correlationId
    }

    /** A builder whose settings (DRM, subtitles, ad tags) the media item starts from. */
    fun setMediaItemBuilder(mediaItemBuilder: MediaItem.Builder?) = apply { this.mediaItemBuilder = mediaItemBuilder }
    fun setPreviewBIFUrl(url: String?) = apply { previewBifUrl = url }
    fun setScheduledAt(scheduledAtMs: Long) = apply { scheduledAt = scheduledAtMs }
    /**
     * toList copies the array, so later changes to the array do not reach the source; null clears
     * the tracks.
     */
    fun setTextTracks(tracks: Array<TextTrack>?) = apply { textTracks = tracks?.toList() }

    /** Widevine: the licence server and token of an online stream, or the stored licence of a download. */
    fun setDrmParams(token: ActionToken?) = apply { drmParams = token }
    fun setConvivaProperties(properties: Map<String, Any?>?) = apply { convivaProperties = properties }
    fun setShouldPlayOffline(playOffline: Boolean) = apply { shouldPlayOffline = playOffline }
    fun setBeaconContext(context: BeaconService.BeaconContext?) = apply { beaconContext = context }

    /**
     * With no text tracks set, the builder's subtitle list is left untouched. Otherwise
     * setSubtitleConfigurations replaces it, dropping any subtitles the given builder carried.
     */
    private fun MediaItem.Builder.applyTextTracks() = apply {
        val tracks = textTracks ?: return@apply
        // Every track is declared WebVTT, whatever its URI; label and language pass through and
        // may be null.
        setSubtitleConfigurations(tracks.map {
            MediaItem.SubtitleConfiguration.Builder(it.uri)
                .setMimeType(MimeTypes.TEXT_VTT)
                .setLanguage(it.language)
                .setLabel(it.label)
                .build()
        })
    }

    /**
     * Without drmParams the builder keeps the DRM configuration it came with. With them, that
     * configuration is replaced by a Widevine one.
     */
    private fun MediaItem.Builder.applyDrm() = apply {
        val token = drmParams ?: return@apply
        val drm = MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
        val offlineLicense = token.offlineLicense
        // A non-empty offline licence is Base64-decoded into the key set id; a null or empty one
        // is skipped. Base64.decode throws IllegalArgumentException on malformed input.
        if (!offlineLicense.isNullOrEmpty()) {
            drm.setKeySetId(Base64.decode(offlineLicense, Base64.DEFAULT))
        }
        // Each part is optional: a missing server URL leaves the licence URI unset, and a missing
        // token sends no bearer Authorization header.
        token.licensingServerUrl?.let { drm.setLicenseUri(it) }
        token.croToken?.let { drm.setLicenseRequestHeaders(mapOf("Authorization" to "Bearer $it")) }
        setDrmConfiguration(drm.build())
    }

    /**
     * Fails with IllegalStateException when no url was set. Every other field may keep its
     * default, and the media id falls back to the url when no id was set.
     */
    fun build(): Source {
        val url = checkNotNull(url) { "Source url is not set" }
        val uri = Uri.parse(url)
        // The given builder is completed in place: a MediaItem built without a URI would drop its
        // DRM and subtitle settings.
        val mediaItem = (mediaItemBuilder ?: MediaItem.Builder())
            .setUri(uri)
            .setMediaId(id ?: url)
            .apply { mimeType?.let { setMimeType(it) } }
            .applyTextTracks()
            .applyDrm()
            .build()
        // Arguments are positional and must follow the order of Source's constructor. The content
        // type comes from the URI and mime type: a url ending in .m3u8 with no mime type gives
        // C.CONTENT_TYPE_HLS. mediaItemBuilder is stored as set, so when none was set null is kept
        // rather than the fresh builder used above.
        return Source(
            id, url, mimeType, mediaItem,
            Util.inferContentTypeForUriAndMimeType(uri, mimeType),
            isLive, resumePosition, shouldPlayWhenReady,
            preferredAudioLanguages, preferredTextLanguages, preferredSmartSubtitles,
            limitedSeekRange, adGlobalSettings, imaCsaiProperties, amtSsaiProperties, yoSsaiProperties,
            midRollAdTagUri, midRollSlateUri, muxProperties, correlationId, mediaItemBuilder,
            previewBifUrl, scheduledAt, textTracks, drmParams, convivaProperties, shouldPlayOffline, beaconContext,
            imaDaiProperties
        )
    }

    companion object {
        /**
         * Silence (a second of 8 kHz 8-bit mono WAV, as a data URI) that a live stream's ad player
         * plays under its ads when the source has no slate.
         */
        @JvmField
        val CSAI_SILENCE_URI: Uri = Uri.parse("data:audio/wav;base64," + Base64.encodeToString(silentWav(8000), Base64.NO_WRAP))

        /**
         * Writes a RIFF/WAVE file of unsigned 8-bit mono PCM: a 44-byte header, then one byte per
         * sample. The rate stays 8000 Hz whatever samples is, so silentWav(8000) gives one second
         * in 8044 bytes.
         */
        private fun silentWav(samples: Int): ByteArray =
            ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN).apply {
                // The RIFF size, 36 + samples, is the file length minus the first 8 bytes (8036
                // for 8000 samples); the fmt chunk is 16 bytes long.
                put("RIFF".toByteArray()).putInt(36 + samples).put("WAVEfmt ".toByteArray()).putInt(16)
                // The fields are: format 1 (PCM), 1 channel, 8000 samples per second, 8000 bytes
                // per second, 1-byte frames, and 8 bits per sample.
                putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
                put("data".toByteArray()).putInt(samples)
                // In unsigned 8-bit PCM, 0x80 is the midpoint, so every sample is silence; 0 would
                // be the lowest level instead.
                repeat(samples) { put(0x80.toByte()) }
            }.array()
    }
}

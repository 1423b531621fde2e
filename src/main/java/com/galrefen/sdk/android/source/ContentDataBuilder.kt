/*
 * Turns a playback service response for VOD or live content, or a downloaded asset, into
 * ContentData made of metadata and, when a playback entry is available, a configured
 * SourceBuilder. buildVod and buildLive ask PlaybackServicePolicy for the preferred playback and
 * return metadata-only ContentData when there is none; otherwise they go through
 * createSourceBuilder, which extracts VTT subtitles and DRM parameters. buildDownload skips that
 * step and calls configureSourceBuilder directly with a DRM token built from JSON and no ad data.
 * configureSourceBuilder parses the ad configuration, may replace the playback URL, and then
 * attaches ad, analytics and viewer-preference settings taken from PlayerSettings, ApiConfig and
 * the ResolvableSource.
 */
package com.galrefen.sdk.android.source

import android.net.Uri
import android.util.Pair

import com.telrorix.shield.downloads.entity.AssetData
import com.telrorix.shield.drm.entity.ActionToken
import com.alletec.doris.annotation.VttAnnotation
import com.alletec.doris.annotation.toContentAnnotations
import com.alletec.doris.common.ad.AdGlobalSettings
import com.alletec.doris.common.ad.pal.PalSdkData
import com.alletec.doris.entity.AdType
import com.alletec.doris.entity.SourceBuilder
import com.alletec.doris.entity.TextTrack
import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.sdk.playback.PlaybackResponse
import com.alletec.doris.sdk.playback.PlaybackServicePolicy
import com.alletec.doris.sdk.playback.internal.HttpResponse
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.data.ContentData
import com.alletec.doris.sourceresolver.data.ContentMetadata
import com.alletec.doris.sourceresolver.data.ContentWatermark
import com.galrefen.sdk.android.settings.PlayerSettings
import com.galrefen.sdk.android.source.ad.AdConfig
import com.galrefen.sdk.android.source.ad.AdConfigInput
import com.galrefen.sdk.android.source.ad.AdConfigParser
import com.galrefen.sdk.android.source.analytics.AnalyticsPropertiesFactory
import com.galrefen.sdk.android.source.pal.PalSdkNonceResolver
import com.galrefen.sdk.android.utils.TimeUtils
import com.galrefen.sdk.android.utils.UuidProvider
import com.galrefen.sdk.android.utils.toContentSkipMarkers
import com.galrefen.sdk.android.utils.toContentWatermark

import org.json.JSONObject

/**
 * Holds only injected collaborators and no mutable state, so one instance can build several
 * sources; a null palSdkNonceResolver means no PAL nonce is ever requested.
 */
internal class ContentDataBuilder(
    private val settings: PlayerSettings,
    private val apiConfig: ApiConfig,
    private val adConfigParser: AdConfigParser,
    private val analyticsFactory: AnalyticsPropertiesFactory,
    private val palSdkNonceResolver: PalSdkNonceResolver?,
) {

    fun buildVod(
        resolvableSource: ResolvableSource,
        authToken: String,
        detail: PlaybackResponse.VodDetail,
        vttAnnotations: List<VttAnnotation>?,
    ): ContentData {
        // Either a pair of MIME type and playback data, or null when the stream offers no usable
        // playback.
        val preferredPlayback = PlaybackServicePolicy.getPreferredPlayback(detail.stream)

        // Only the first premiere release counts. A positive countdown wins over the absolute
        // time, so a countdown parsed to 90000 ms gives now plus 90000; otherwise the release's
        // own scheduledAt is parsed. With no premiere the value is 0.
        val scheduledAt = detail.info.computedReleases
            ?.firstOrNull { it.isPremiere() }
            ?.let {
                val durationFromNow = TimeUtils.parseIsoDurationToMillis(preferredPlayback?.second?.countdownDuration)
                if (durationFromNow > 0) {
                    System.currentTimeMillis() + durationFromNow
                } else TimeUtils.parseIsoUtcToMillis(it.scheduledAt)
            } ?: 0L

        // Duration is multiplied by 1000 before truncation to Long, so 12.5 becomes 12500.
        val metadata = ContentMetadata.Builder()
            .setId(detail.info.id.toString())
            .setTitle(detail.info.title)
            .setDescription(detail.info.description)
            .setThumbnailUrl(detail.info.thumbnailUrl)
            .setDuration((detail.info.duration * 1000).toLong())
            .setBifsUrl(detail.info.thumbnailsPreview)
            .setAnnotations(vttAnnotations?.toContentAnnotations())
            .setWatermark(detail.stream?.watermark?.toContentWatermark())
            .setSkipMarkers(detail.stream?.skipMarkers.toContentSkipMarkers())
            .setIsLive(false)
            .setScheduledAt(scheduledAt)
            .setMaxHeight(detail.info.maxHeight)
            .build()

        // Without a playback entry the caller still gets title, artwork and schedule, but no
        // playable source.
        if (preferredPlayback == null) {
            return ContentData(metadata)
        }

        val builder = createSourceBuilder(
            resolvableSource,
            authToken,
            detail.version,
            detail.info,
            preferredPlayback,
            metadata,
        )
        // Only VOD copies the preview BIF URL and the premiere time onto the source as well as
        // onto the metadata.
        val sourceBuilder = builder
            .setPreviewBIFUrl(detail.info.thumbnailsPreview)
            .setScheduledAt(scheduledAt)
            .build()
        return ContentData(sourceBuilder, metadata)
    }

    fun buildLive(
        resolvableSource: ResolvableSource,
        authToken: String,
        detail: PlaybackResponse.LiveDetail,
    ): ContentData {
        val preferredPlayback = PlaybackServicePolicy.getPreferredPlayback(detail.stream)
        // The live watermark always comes from settings rather than the response; the position
        // falls back to top_right when the setting is null.
        val watermark = ContentWatermark(settings.liveWatermarkUrl, "width", settings.liveWatermarkPosition ?: "top_right", 0.1f)

        val programme = detail.info.programmingInfo?.currentProgramme
        // The current programme's episode name replaces the channel title whenever a programme
        // with an episode is present.
        val title = programme?.episode ?: detail.info.title

        // -1 marks a missing programme or date; a present date string is parsed as ISO UTC.
        val startDate = programme?.startDate?.let { TimeUtils.parseIsoUtcToMillis(it) } ?: -1L
        val endDate = programme?.endDate?.let { TimeUtils.parseIsoUtcToMillis(it) } ?: -1L

        // The channel logo falls back to an empty string rather than null.
        val metadata = ContentMetadata.Builder()
            .setId(detail.info.id.toString())
            .setTitle(title)
            .setDescription(detail.info.description)
            .setThumbnailUrl(detail.info.thumbnailUrl)
            .setIsAudioOnly(detail.info.audioOnly)
            .setWatermark(watermark)
            .setIsLive(true)
            .setStartDate(startDate)
            .setEndDate(endDate)
            .setChannelLogoUrl(detail.info.programmingInfo?.channelLogoUrl ?: "")
            .build()

        if (preferredPlayback == null) {
            return ContentData(metadata)
        }
        val builder = createSourceBuilder(
            resolvableSource,
            authToken,
            detail.version,
            detail.info,
            preferredPlayback,
            metadata,
        )
        // Live sources get no preview or schedule fields beyond those configureSourceBuilder sets.
        val sourceBuilder = builder.build()
        return ContentData(sourceBuilder, metadata)
    }

    fun buildDownload(
        resolvableSource: ResolvableSource,
        authToken: String,
        assetData: AssetData,
    ): ContentData {
        val metadata = ContentMetadata.Builder()
            .setId(assetData.id)
            .setTitle(assetData.title)
            .setThumbnailUrl(assetData.imagesMap?.get("thumbnail"))
            .setIsLive(false)
            .build()

        // Entries with a null URL are dropped and the map key becomes the track language. An empty
        // map yields an empty array here, whereas createSourceBuilder turns an empty result into
        // null.
        val textTracks = assetData.subtitlesMap?.entries
            ?.filter { it.value != null }
            ?.map {
                TextTrack(
                    Uri.parse(it.value!!),
                    null,
                    it.key,
                )
            }?.toTypedArray()

        // The offline DRM token is built by serialising these fields to JSON and parsing them back
        // with ActionToken.fromJson, always with the Widevine scheme.
        val json = JSONObject().apply {
            put("id", assetData.id)
            put("contentUrl", assetData.url)
            put("drmScheme", "widevine")
            put("offlineLicense", assetData.offlineLicense)
        }
        val drmParams = ActionToken.fromJson(json.toString())

        // Downloads use the API version from settings, a fixed DASH MIME type, and null playback
        // data and ads configuration, so no ad vendor is resolved and the URL is never replaced.
        val sourceBuilder = configureSourceBuilder(
            resolvableSource,
            authToken,
            settings.videoApiVersion,
            "application/dash+xml",
            assetData.url,
            textTracks,
            drmParams,
            null,
            null,
            metadata,
        ).build()

        return ContentData(sourceBuilder, metadata)
    }

    /**
     * The auth token arrives here as sessionId and is passed on under that name.
     */
    private fun createSourceBuilder(
        source: ResolvableSource,
        sessionId: String,
        apiVersion: Int,
        data: HttpResponse.BaseVideo,
        playbackData: Pair<String, HttpResponse.PlaybackData>,
        metadata: ContentMetadata,
    ): SourceBuilder {
        // Throws if the policy returned a pair with a null MIME type.
        val playbackMimeType = playbackData.first!!
        val videoData = playbackData.second

        // Only VTT subtitles are kept; if none remain the array becomes null so no text tracks are
        // set.
        val subtitles = videoData.subtitles
            ?.filter { subtitle -> subtitle.format == HttpResponse.SubtitleFormats.vtt }
            ?.map { TextTrack(Uri.parse(it.url), null, it.language) }
            ?.toTypedArray()
            ?.let { if (it.isEmpty()) null else it }

        // A DRM token is created only when the playback data carries DRM info, pairing the content
        // id and stream URL with the license URL and JWT.
        val drmParams = videoData.drm?.let {
            ActionToken(
                data.id.toString(),
                videoData.url,
                it.url,
                it.jwtToken,
                "widevine",
            )
        }

        return configureSourceBuilder(
            source,
            sessionId,
            apiVersion,
            playbackMimeType,
            videoData.url,
            subtitles,
            drmParams,
            videoData,
            data.adsConfiguration,
            metadata,
        )
    }

    private fun configureSourceBuilder(
        source: ResolvableSource,
        sessionId: String,
        apiVersion: Int,
        playbackMimeType: String,
        playbackUrl: String,
        subtitles: Array<TextTrack>?,
        drmParams: ActionToken?,
        videoData: HttpResponse.PlaybackData?,
        adsConfig: HttpResponse.AdsConfiguration?,
        metadata: ContentMetadata,
    ): SourceBuilder {
        // The builder starts with the stream URL, which the ad branches below may overwrite before
        // it is returned.
        val builder = SourceBuilder().setUrl(playbackUrl)
        var palSdkData: PalSdkData? = null

        // API version 5 reads ad units from the playback data; every other version reads them from
        // the ads configuration.
        val adUnits = if (apiVersion == 5) {
            videoData?.adUnits
        } else {
            adsConfig?.adUnits
        }
        // The vendor code and ad type are resolved only when playback data exists, so for
        // downloads both stay null.
        val vendorCodeAndType = if (videoData != null) PlaybackServicePolicy.getAdsProviders(apiVersion, adUnits, videoData) else null
        val adVendorCode = vendorCodeAndType?.first
        val adType = vendorCodeAndType?.second

        val adConfig: AdConfig = adConfigParser.parse(
            AdConfigInput(
                adUnits = adUnits,
                adsProvider = adVendorCode,
                isLive = metadata.isLive,
                apiVersion = apiVersion,
                pritenixConfigId = settings.pritenixConfigId,
            ),
        )

        // Only one manifest override applies. A Velnodex config takes precedence, and the
        // direct-manifest URL is used only when neither Velnodex nor AMT SSAI is configured.
        if (adConfig.yoSsaiProperties != null) {
            if (settings.isPalSdkEnabled) {
                // The PAL nonce is requested only for Velnodex and only when a resolver was
                // supplied. Otherwise palSdkData stays null.
                palSdkData = palSdkNonceResolver?.createPalSdkData(source, sessionId, AdType.YO_SSAI)
            }
            // For VOD YoSSAI on API v4, use the vmap URL from the playback data as the playback URL.
            if (!metadata.isLive && VELNODEX.equals(adVendorCode, true) && apiVersion == 4) {
                // The vmap URL replaces the stream only when the playback data has an ads block;
                // otherwise the stream URL stays.
                if (videoData?.ads != null) {
                    builder.setUrl(videoData.ads.vmapUrl)
                }
            }
        } else if (adConfig.amtSsaiProperties == null && DIRECT_MANIFEST.equals(adType, true)) {
            // The direct-manifest URL is derived from the vendor code, the original stream URL and
            // the ad units.
            builder.setUrl(PlaybackServicePolicy.getDirectManifestAdUrl(adVendorCode, playbackUrl, adUnits))
        }

        // Client-side IMA ads are attached only when the source allows them; the SSAI properties
        // below are set unconditionally, possibly as null.
        if (source.isAllowClientSideAds) {
            builder.setImaCsaiProperties(adConfig.imaCsaiProperties)
        }

        builder.setYoSsaiProperties(adConfig.yoSsaiProperties)
        builder.setAmtSsaiProperties(adConfig.amtSsaiProperties)

        // Pause ads are enabled only when both flags are true: isPauseAdsEnabled true with
        // isTreatAllOverlayAdsAsPauseAds false gives false. The PAL data is null unless the
        // Velnodex branch above filled it.
        val adGlobalSettings = AdGlobalSettings.Builder()
            .setHideAdUiElements(settings.hideAdUiElements)
            .setWhyThisAdIconEnabled(settings.isWhyThisAdIconEnabled)
            .setOmSdkEnabled(settings.isOmSdkEnabled)
            .setLoopPauseAdsEnabled(settings.isLoopPauseAdsEnabled)
            .setPauseAdsEnabled(settings.isPauseAdsEnabled && settings.isTreatAllOverlayAdsAsPauseAds)
            .setBrightlineSdkEnabled(settings.isBrightlineSdkEnabled)
            .setBrightlineConfigId(settings.brightlineConfigId)
            .setInfillionSdkEnabled(settings.isInfillionSdkEnabled)
            .setPalSdkData(palSdkData)
            .setAdLanguage(apiConfig.contentLanguageCode)
            .setAdLabels(settings.adLabels)
            .setAdSeekBarScope(settings.adSeekBarScope)
            .setAdColor(settings.adColor)
            .setAdCountDownPatterns(
                settings.adCountDownDurationPattern,
                settings.adCountDownTimePattern,
                settings.adCountDownRemainingPattern,
                settings.adCountDownBreakDurationPattern,
                settings.adCountDownBreakTimePattern,
                settings.adCountDownBreakRemainingPattern,
            )
            .build()

        // The URL is not set again here, so any Velnodex vmap or direct-manifest replacement made
        // above is kept.
        return builder
            .setId(metadata.id)
            .setMimeType(playbackMimeType)
            .setTextTracks(subtitles)
            .setDrmParams(drmParams)
            .setMuxProperties(
                analyticsFactory.createMuxProperties(sessionId, metadata),
                UuidProvider.generateUuid(),
            )
            .setConvivaProperties(
                analyticsFactory.createConvivaProperties(
                    authToken = sessionId,
                    metadata = metadata,
                    url = playbackUrl,
                ),
            )
            .setResumePosition(source.startFrom)
            .setIsLive(source.isLive)
            .setPreferredTextLanguages(source.preferredTextLanguages)
            .setPreferredAudioLanguages(source.preferredAudioLanguages)
            .setPreferredSmartSubtitles(source.preferredSmartSubtitles)
            .setShouldPlayOffline(source.isPreferDownloadedContent)
            .setLimitedSeekRange(source.limitedSeekRange)
            .setAdGlobalSettings(adGlobalSettings)
            .setBeaconContext(source.beaconContext)
    }

    companion object {
        /**
         * Both constants are compared with ignoreCase, so a vendor code of velnodex also matches.
         */
        private const val VELNODEX = "VELNODEX"
        private const val DIRECT_MANIFEST = "DIRECT_MANIFEST"
    }
}

package com.alletec.doris.sdk.playback.internal;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Map;

/** The platform API's JSON bodies (Gson fills the public fields by their names). */
public final class HttpResponse {

    private HttpResponse() {
    }

    /** Tokens from login, guest check-in or refresh. */
    public static class Credential {
        public String authorisationToken;
        public String refreshToken;

        public Credential() {
        }

        public Credential(String authorisationToken, String refreshToken) {
            this.authorisationToken = authorisationToken;
            this.refreshToken = refreshToken;
        }

        public static boolean isEmpty(@Nullable Credential credential) {
            return credential == null || TextUtils.isEmpty(credential.authorisationToken);
        }

        /** A refresh answer may leave out the refresh token: the old one is kept then. */
        public Credential merge(@Nullable Credential oldCredential) {
            String refresh = TextUtils.isEmpty(refreshToken) && oldCredential != null
                    ? oldCredential.refreshToken : refreshToken;
            return new Credential(authorisationToken, refresh);
        }
    }

    /** The app's start-up data: settings and translations. */
    public static class Init {
        public Settings settings;
        public Labels labels;
    }

    public static class Labels {
        public Map<String, String> translations;
    }

    public static class Settings {
        public int videoApiVersion;
        public int liveApiVersion;
        public SubSettings subSettings;
        public boolean isMuxTitlesEnabled = true;
        public AppSettings appSettings;
        public String pritenixConfigId;
        public boolean hideAdUiElements;
        public PalSdkConfiguration palSdkConfiguration;
        public boolean isOmSdkEnabled;
        public boolean isLoopPauseAdsEnabled;
        public boolean isPauseAdsEnabled;
        public boolean isTreatAllOverlayAdsAsPauseAds;
        public boolean isBrightlineSdkEnabled;
        public boolean isInfillionSdkEnabled;
        public boolean isAdsConfigurationEnabled;
        public boolean isEpgLiveTimePatternEnabled;
        /** Where the seek bar may be used during an ad break (AdSeekBarScope's payload values). */
        public String seekBarDuringAdBreak;
        public String seekBarHexColor;
        public Long seekForwardIntervalInSecondsForVod;
        public Long seekBackwardIntervalInSecondsForVod;
        public Long seekForwardIntervalInSecondsForLive;
        public Long seekBackwardIntervalInSecondsForLive;
        public AudioSubtitleLanguages audioSubtitleLanguages;
        public String defaultDataSaverMode;
        public Integer dataSaverThreshold;

        public boolean shouldHideAdUiElements() {
            return hideAdUiElements;
        }
    }

    public static class SubSettings {
        public String muxKey;
        public String primaryColor;
        public String bgColor;
        public String convivaCustomerKey;
        public SeekIntervals seekIntervalForVod;
        public SeekIntervals seekIntervalForLive;
        public String watermarkUrl;
        public String watermarkPosition;
    }

    /** Seek steps in seconds; either may be missing. */
    public static class SeekIntervals {
        public Long forward;
        public Long backward;
    }

    /** Per-platform app settings. */
    public static class AppSettings {
        public PlatformSettings android;
        public PlatformSettings androidTv;
        public PlatformSettings fireTv;
        public PlatformSettings metaQuest;
    }

    public static class PlatformSettings {
        public boolean isChromecastEnabled;
        public String appStoreUrl;
        public String brightlineConfigId;
    }

    public enum PalSdkHeaderAllowType { MEDIATAILOR }

    public static class PalSdkConfiguration {
        public boolean isEnabled;
        public boolean isWhyThisAdIconEnabled;
        /** The ad integrations (PalSdkHeaderAllowType names) whose requests may carry the PAL nonce. */
        public String[] headerAllowedFor;

        public boolean isPalSdkHeaderAllowed(PalSdkHeaderAllowType type) {
            if (headerAllowedFor == null) {
                return false;
            }
            for (String allowed : headerAllowedFor) {
                if (type.name().equalsIgnoreCase(allowed)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class AudioSubtitleLanguages {
        /** Audio language code -> the subtitle language shown with it. */
        public Map<String, String> audioToSubtitleLanguages;
    }

    /** A one-time pin for logging in another device (a cast receiver). */
    public static class Otp {
        public String anchor;
        public String pin;
    }

    /** The heartbeat answer: the status, and when to send the next one (seconds). */
    public static class Beacon {
        public int status;
        public int heartbeatInterval;
        private transient Integer progress;

        public Beacon() {
        }

        public Beacon(int status, int heartbeatInterval) {
            this.status = status;
            this.heartbeatInterval = heartbeatInterval;
        }

        @Nullable
        public Integer getProgress() {
            return progress;
        }

        public Beacon setProgress(@Nullable Integer progress) {
            this.progress = progress;
            return this;
        }
    }

    /** The items before and after a video in its playlist, season or watchlist. */
    public static class AdjacencyPlaylist {
        public AdjacentVod[] precedingVods;
        public AdjacentVod[] followingVods;
    }

    public static class AdjacentVod {
        public String id;
        public String title;
        public String thumbnailUrl;
        public String streamType;
        public long duration;
        public boolean isAvailable;
    }

    /** A video's details (API v4): the stream list is fetched from playerUrlCallback. */
    /** What videos and events share: their id and ad configuration. */
    public static class BaseVideo {
        public String id;
        public AdsConfiguration adsConfiguration;
    }

    public static class AdsConfiguration {
        public AdUnit[] adUnits;
    }

    /** A release of a video; a premiere's scheduledAt (ISO-8601) says when it starts. */
    public static class Release {
        public String type;
        public String scheduledAt;

        public boolean isPremiere() {
            return "PREMIERE".equalsIgnoreCase(type);
        }
    }

    public static class VodData extends BaseVideo {
        public String title;
        public String description;
        public String thumbnailUrl;
        /** Seconds. */
        public double duration;
        /** The BIF file of the scrub-bar preview thumbnails. */
        public String thumbnailsPreview;
        public int maxHeight;
        public Release[] computedReleases;
        public String playerUrlCallback;
        /** False when the video may only be played downloaded. */
        public Boolean onlinePlayback;
        /** True for a premiere that has not started. */
        public boolean premiere;

        public static boolean isOnlinePlaybackAvailable(@Nullable VodData vodData) {
            return vodData != null && !Boolean.FALSE.equals(vodData.onlinePlayback);
        }

        public static boolean isPremiere(@Nullable VodData vodData) {
            return vodData != null && vodData.premiere;
        }

        public static boolean isEmpty(int apiVersion, @Nullable VodData vodData) {
            return vodData == null || TextUtils.isEmpty(vodData.playerUrlCallback);
        }
    }

    /** An event's details (API v4): the stream list is fetched from playerUrlCallback. */
    public static class LiveData extends BaseVideo {
        public String title;
        public String description;
        public String thumbnailUrl;
        public boolean audioOnly;
        public ProgrammingInfo programmingInfo;
        public String playerUrlCallback;

        public static boolean isEmpty(int apiVersion, @Nullable LiveData liveData) {
            return liveData == null || TextUtils.isEmpty(liveData.playerUrlCallback);
        }
    }

    /** A video's details with its streams (API v5). */
    public static class VodDataV5 extends VodData {
        public PlaybackData[] streams;
        public Annotations annotations;
        public Watermark watermark;
        public SkipMarker[] skipMarkers;

        public static boolean isEmpty(@Nullable VodDataV5 vodData) {
            return vodData == null || vodData.streams == null || vodData.streams.length == 0;
        }
    }

    /** An event's details with its streams (API v5). */
    public static class LiveDataV5 extends LiveData {
        public PlaybackData[] streams;

        public static boolean isEmpty(@Nullable LiveDataV5 liveData) {
            return liveData == null || liveData.streams == null || liveData.streams.length == 0;
        }
    }

    /** A video's streams by kind, with its chapters, watermark and skip markers. */
    public static class VodStreamInfo {
        public PlaybackData[] hls;
        public PlaybackData[] hlsWidevine;
        public PlaybackData[] dash;
        public Annotations annotations;
        public Watermark watermark;
        public SkipMarker[] skipMarkers;

        public VodStreamInfo() {
        }

        public VodStreamInfo(PlaybackData[] hls, PlaybackData[] hlsWidevine, PlaybackData[] dash,
                             Annotations annotations, Watermark watermark, SkipMarker[] skipMarkers) {
            this.hls = hls;
            this.hlsWidevine = hlsWidevine;
            this.dash = dash;
            this.annotations = annotations;
            this.watermark = watermark;
            this.skipMarkers = skipMarkers;
        }

        public static boolean isEmpty(@Nullable VodStreamInfo info) {
            return info == null || (isEmpty(info.hls) && isEmpty(info.hlsWidevine) && isEmpty(info.dash));
        }

        private static boolean isEmpty(@Nullable PlaybackData[] data) {
            return data == null || data.length == 0;
        }
    }

    /** An event's streams by kind. */
    public static class LiveStreamInfo {
        public String eventId;
        public PlaybackData hls;
        public PlaybackData hlsWidevine;
        public PlaybackData dash;

        public LiveStreamInfo() {
        }

        public LiveStreamInfo(String eventId, PlaybackData hls, PlaybackData hlsWidevine, PlaybackData dash) {
            this.eventId = eventId;
            this.hls = hls;
            this.hlsWidevine = hlsWidevine;
            this.dash = dash;
        }

        public static boolean isEmpty(@Nullable LiveStreamInfo info) {
            return info == null || (PlaybackData.isEmpty(info.hls) && PlaybackData.isEmpty(info.hlsWidevine)
                    && PlaybackData.isEmpty(info.dash));
        }
    }

    public enum Protocol { HLS, DASH }

    /** One stream: its URL, protocol, DRM, subtitles and ads. */
    public static class PlaybackData {
        public String url;
        public Protocol protocol;
        public DrmInfo drm;
        public Subtitle[] subtitles;
        public Ads ads;
        public AdUnit[] adUnits;
        /** Until a premiere starts (ISO-8601 duration), when the platform gives it. */
        public String countdownDuration;

        public static boolean isEmpty(@Nullable PlaybackData data) {
            return data == null || TextUtils.isEmpty(data.url);
        }
    }

    /** The licence server of a stream and the key systems it serves. */
    public static class DrmInfo {
        public String url;
        public String jwtToken;
        public String[] keySystems;

        public static boolean isEmpty(@Nullable DrmInfo drm) {
            return drm == null || TextUtils.isEmpty(drm.url);
        }
    }

    /** What an event's channel plays now. */
    public static class ProgrammingInfo {
        public Programme currentProgramme;
        public String channelLogoUrl;
    }

    public static class Programme {
        public String episode;
        public String startDate;
        public String endDate;
    }

    public static final class SubtitleFormats {
        public static final String vtt = "vtt";

        private SubtitleFormats() {
        }
    }

    public static class Subtitle {
        public String format;
        public String url;
        public String language;
    }

    public static class Ads {
        public String provider;
        public String providerType;
        public String vmapUrl;
    }

    public enum AdProviderType { CSAI, SSAI, DIRECT_MANIFEST }

    /** An ad integration of a stream, with the parameters its ad manifest takes. */
    public static class AdUnit {
        public String adProvider;
        public AdProviderType providerType;
        public Map<String, String>[] adManifestParams;
        public String insertionType;
        public String adFormat;
        /** The ad tag (VAST/VMAP) of a client-side unit. */
        public String adTagUrl;

        @Nullable
        public String getAdProvider(int version) {
            return adProvider;
        }
    }

    /** The titles and thumbnails WebVTT files of a video's chapters. */
    public static class Annotations {
        public String titles;
        public String thumbnails;
    }

    public static class Watermark {
        public String imageUrl;
        public String position;
        public WatermarkDisplay display;
    }

    public static class WatermarkDisplay {
        public String dimension;
        public float percentage;
    }

    public static class SkipMarker {
        public String skipMarkerType;
        public long startTimeMs;
        public long stopTimeMs;
        public String title;
        public TitleLocalization[] titleLocalizations;
    }

    public static class TitleLocalization {
        public String language;
        public String value;
    }

    /** What the device can play, sent with v5 detail requests. */
    public static class MediaCapabilities {
        public final MediaCapability[] mediaCapabilities;

        public MediaCapabilities(MediaCapability[] mediaCapabilities) {
            this.mediaCapabilities = mediaCapabilities;
        }
    }

    public static class MediaCapability {
        public final String drm;
        public final String securityLevel;
        public final String[] contentTypes;
        public final String[] audioCodecs;
        public final String[] encryptionModes;
        public final String[] videoCodecs;

        public MediaCapability(String[] contentTypes, String[] audioCodecs, String[] videoCodecs) {
            this(null, null, contentTypes, audioCodecs, null, videoCodecs);
        }

        public MediaCapability(String drm, String securityLevel, String[] contentTypes, String[] audioCodecs,
                               String[] encryptionModes, String[] videoCodecs) {
            this.drm = drm;
            this.securityLevel = securityLevel;
            this.contentTypes = contentTypes;
            this.audioCodecs = audioCodecs;
            this.encryptionModes = encryptionModes;
            this.videoCodecs = videoCodecs;
        }
    }
}

/*
 * Holds the static rules the playback service uses to build request URLs, describe the device's
 * media capabilities and choose which stream to play. getPreferredPlayback picks from a stream
 * info's HLS Widevine, HLS and DASH entries, DRM before clear. fromVodDataV5 and fromLiveDataV5
 * build that stream info from a version 5 manifest by splitting its flat stream list by protocol
 * and by isDrm. The ad helpers read the chosen playback data and the ad units to name a provider
 * and to append manifest ad parameters to a URL. The class keeps no state and cannot be
 * instantiated.
 */
package com.alletec.doris.sdk.playback;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alletec.doris.sdk.playback.internal.HttpResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class PlaybackServicePolicy {

    public static final long DEFAULT_HTTP_TIMEOUT_MS = 10_000L;
    public static final String DEFAULT_API_KEY = "YOUR_API_KEY";
    public static final String DEFAULT_MUX_DEVELOPMENT_KEY = "YOUR_MUX_DEVELOPMENT_KEY";
    public static final String DEFAULT_MUX_PRODUCTION_KEY = "YOUR_MUX_PRODUCTION_KEY";
    public static final String DRM_WIDEVINE = "WIDEVINE";
    public static final String CONTENT_TYPE_HLS = "application/x-mpegURL";
    public static final String CONTENT_TYPE_DASH = "application/dash+xml";

    /**
     * getAuthHeader adds this prefix to tokens that lack it.
     */
    public static final String PREFIX_AUTH_TOKEN = "Bearer ";

    private PlaybackServicePolicy() {
    }

    /**
     * Each pinchType maps to its own endpoint version and fills in only the ids that endpoint
     * uses, e.g. "season" with vod 12 and size 5 gives base + "/api/v4/vod/12/adjacent?size=5".
     */
    public static String getAdjacentUrl(String baseUrl, String vodId, String pinchType, String playlistId, String userId, int size) {
        final String relativePath;
        if ("playlist".equals(pinchType)) {
            relativePath = String.format("/api/v2/playlist/%s/adjacentTo/%s?size=%d", playlistId, vodId, size);
        } else if ("season".equals(pinchType)) {
            relativePath = String.format("/api/v4/vod/%s/adjacent?size=%d", vodId, size);
        } else if ("watchlist".equals(pinchType)){
            relativePath = String.format("/api/v3/user/watchlist/%s/%s/adjacentTo/%s?size=%d", userId, playlistId, vodId, size);
        } else {
            // An unknown or null pinchType returns the base URL with no path added.
            return baseUrl;
        }
        return baseUrl + relativePath;
    }

    public static String getMuxKey(HttpResponse.Settings settings, ApiConfig.Env env) {
        // Falls back to the built-in key when the settings, its sub-settings or the key is missing
        // or empty; only PRODUCTION gets the production key, every other env gets the development
        // one.
        if (settings == null || settings.subSettings == null || TextUtils.isEmpty(settings.subSettings.muxKey)) {
            return env == ApiConfig.Env.PRODUCTION ? DEFAULT_MUX_PRODUCTION_KEY : DEFAULT_MUX_DEVELOPMENT_KEY;
        }
        return settings.subSettings.muxKey;
    }

    public static String getAuthHeader(HttpResponse.Credential credential) {
        // Returns an empty string rather than null when there is no token.
        if (credential == null || credential.authorisationToken == null) {
            return "";
        }
        // The prefix check is case-sensitive, so "Bearer abc" is kept as is and "abc" becomes
        // "Bearer abc".
        if (credential.authorisationToken.startsWith(PREFIX_AUTH_TOKEN)) {
            return credential.authorisationToken;
        }
        return PREFIX_AUTH_TOKEN + credential.authorisationToken;
    }

    public static String getVideoDetailUrl(String baseUrl, int apiVersion, boolean isLive, int id) {
        final String pattern;
        // Only version 5 uses the manifest paths and every other version gets the v4 paths, e.g.
        // base B, vod 42 on version 4 gives "B/api/v4/vod/42?includePlaybackDetails=URL".
        if (apiVersion == 5) {
            pattern = isLive
                    ? "%s/api/v5/manifest/event/%d?includePlaybackDetails=URL&displayGeoblocked=HIDE"
                    : "%s/api/v5/manifest/video/%d?includePlaybackDetails=URL&displayGeoblocked=HIDE";
        } else {
            pattern = isLive
                    ? "%s/api/v4/event/%d?displayGeoblockedLive=false&includePlaybackDetails=URL"
                    : "%s/api/v4/vod/%d?includePlaybackDetails=URL";
        }
        return String.format(pattern, baseUrl, id);
    }

    public static String getLivePlayerUrlCallback(@NonNull HttpResponse.LiveData liveData) {
        final String urlCallback = liveData.playerUrlCallback;
        // An existing dvr= parameter is left alone; otherwise dvr=true is added with '&' when a
        // query exists, e.g. "live?a=1" becomes "live?a=1&dvr=true" and "live" becomes
        // "live?dvr=true".
        if (urlCallback.indexOf("dvr=") > 0) {
            return urlCallback;
        }
        return urlCallback + ((urlCallback.indexOf("?") > 0) ? "&" : "?") + "dvr=true";
    }

    @Nullable
    public static Pair<String, HttpResponse.PlaybackData> getPreferredPlayback(HttpResponse.VodStreamInfo streamInfo) {
        // DRM is tried first; a clear stream is looked for only when no DRM stream matches.
        Pair<String, HttpResponse.PlaybackData> pair = getPreferredPlayback(true, streamInfo);
        return pair == null ? getPreferredPlayback(false, streamInfo) : pair;
    }

    @Nullable
    public static Pair<String, HttpResponse.PlaybackData> getPreferredPlayback(boolean isDrm, HttpResponse.VodStreamInfo streamInfo) {
        if (HttpResponse.VodStreamInfo.isEmpty(streamInfo)) {
            return null;
        }
        // Order of preference is Widevine HLS (only when DRM is wanted), then HLS, then DASH, and
        // the first non-null pair wins.
        Pair<String, HttpResponse.PlaybackData> pair = null;
        if (isDrm) {
            // Entries in hlsWidevine that list no key systems count as DRM here, while the same
            // entries in hls on the next line count as clear.
            pair = getPreferredPlayback(CONTENT_TYPE_HLS, true, false, streamInfo.hlsWidevine);
        }
        pair = pair == null ? getPreferredPlayback(CONTENT_TYPE_HLS, isDrm, true, streamInfo.hls) : pair;
        pair = pair == null ? getPreferredPlayback(CONTENT_TYPE_DASH, isDrm, false, streamInfo.dash) : pair;
        return pair;
    }

    @Nullable
    public static Pair<String, HttpResponse.PlaybackData> getPreferredPlayback(HttpResponse.LiveStreamInfo streamInfo) {
        // Same DRM-then-clear order as the VOD overload.
        Pair<String, HttpResponse.PlaybackData> pair = getPreferredPlayback(true, streamInfo);
        return pair == null ? getPreferredPlayback(false, streamInfo) : pair;
    }

    @Nullable
    public static Pair<String, HttpResponse.PlaybackData> getPreferredPlayback(boolean isDrm, HttpResponse.LiveStreamInfo streamInfo) {
        if (HttpResponse.LiveStreamInfo.isEmpty(streamInfo)) {
            return null;
        }
        Pair<String, HttpResponse.PlaybackData> pair = null;
        if (isDrm) {
            pair = getPreferredPlayback(CONTENT_TYPE_HLS, true, false, streamInfo.hlsWidevine);
        }
        pair = pair == null ? getPreferredPlayback(CONTENT_TYPE_HLS, isDrm, true, streamInfo.hls) : pair;
        pair = pair == null ? getPreferredPlayback(CONTENT_TYPE_DASH, isDrm, false, streamInfo.dash) : pair;
        return pair;
    }

    /**
     * Returns the first non-empty entry whose DRM state matches wantDRM, paired with the given
     * content type, or null when none match.
     */
    @Nullable
    private static Pair<String, HttpResponse.PlaybackData> getPreferredPlayback(String contentType, boolean wantDRM, boolean tagUnSpecifiedDRMAsClear, HttpResponse.PlaybackData... playbackDataArray) {
        if (playbackDataArray == null) {
            return null;
        }
        for (HttpResponse.PlaybackData playbackData : playbackDataArray) {
            if (HttpResponse.PlaybackData.isEmpty(playbackData)) {
                continue;
            }
            boolean isDrm = isDrm(tagUnSpecifiedDRMAsClear, playbackData);
            // Equivalent to wantDRM == isDrm.
            if ((wantDRM && isDrm) || (!wantDRM && !isDrm)) {
                return Pair.create(contentType, playbackData);
            }
        }
        return null;
    }

    /**
     * Empty data or empty DRM info counts as clear. With DRM info but no key systems, the result
     * is the inverse of the flag. With key systems, only an exact "WIDEVINE" entry makes it DRM,
     * so {"PLAYREADY"} alone counts as clear.
     */
    public static boolean isDrm(boolean tagUnSpecifiedDRMAsClear, HttpResponse.PlaybackData playbackData) {
        if (HttpResponse.PlaybackData.isEmpty(playbackData) || HttpResponse.DrmInfo.isEmpty(playbackData.drm)) {
            return false;
        }
        if (playbackData.drm.keySystems == null || playbackData.drm.keySystems.length == 0) {
            return !tagUnSpecifiedDRMAsClear;
        } else {
            return Arrays.asList(playbackData.drm.keySystems).contains(DRM_WIDEVINE);
        }
    }

    /**
     * Returns two capabilities that share the content types and codecs: one without DRM, and one
     * for Widevine with "software" and SDK-dependent encryption modes. PlaybackRequest puts this
     * into every body for version 5 and above.
     */
    @NonNull
    public static HttpResponse.MediaCapabilities getMediaCapabilities() {
        final int sdkVersion = Build.VERSION.SDK_INT;
        final String[] contentTypes =  new String[] { "HLS", "DASH" };
        final String[] audioCodecs = new String[] { "aac", "mp3" };
        final String[] videoCodecs = getVideoCodecs(sdkVersion);
        return new HttpResponse.MediaCapabilities(new HttpResponse.MediaCapability[] {
                new HttpResponse.MediaCapability(
                        contentTypes,
                        audioCodecs,
                        videoCodecs
                ),
                new HttpResponse.MediaCapability(
                        DRM_WIDEVINE,
                        "software",
                        contentTypes,
                        audioCodecs,
                        getEncryptionMode(sdkVersion),
                        videoCodecs
                )
        });
    }

    @NonNull
    private static String[] getVideoCodecs(int sdkVersion) {
        // The codec list grows with SDK level: 29 and up adds av1, 21 and up adds hevc, and below
        // 21 only h264, vp8 and vp9 are reported.
        if (sdkVersion >= 29) {
            return new String[]{ "h264", "vp8", "vp9", "hevc", "av1" };
        } else if (sdkVersion >= 21) {
            return new String[]{ "h264", "vp8", "vp9", "hevc" };
        }
        return new String[]{ "h264", "vp8", "vp9" };
    }

    @NonNull
    private static String[] getEncryptionMode(int sdkVersion) {
        // SDK 25 and up reports both CBC and CTR; older devices report CTR only.
        return sdkVersion >= 25 ? new String[]{ "CBC", "CTR" } : new String[]{ "CTR" };
    }

    @NonNull
    public static PlaybackResponse.VodDetail fromVodDataV5(@Nullable HttpResponse.VodDataV5 vodData) {
        // Empty data still yields a detail, with null stream info instead of an error.
        if (HttpResponse.VodDataV5.isEmpty(vodData)) {
            return new PlaybackResponse.VodDetail(5, vodData, null);
        }
        ArrayList<HttpResponse.PlaybackData> clearPlaybackDataList = new ArrayList<>();
        ArrayList<HttpResponse.PlaybackData> drmPlaybackDataList = new ArrayList<>();
        // Each getPreferredPlaybackV5 call clears both lists first, so the HLS arrays must be
        // copied out before the DASH pass refills the lists.
        getPreferredPlaybackV5(HttpResponse.Protocol.HLS, vodData.streams, clearPlaybackDataList, drmPlaybackDataList);
        HttpResponse.PlaybackData[] clearPlaybackDataHLS = getVodPlaybackV5(clearPlaybackDataList);
        HttpResponse.PlaybackData[] drmPlaybackDataHLS = getVodPlaybackV5(drmPlaybackDataList);
        getPreferredPlaybackV5(HttpResponse.Protocol.DASH, vodData.streams, clearPlaybackDataList, drmPlaybackDataList);
        // DASH gets one array with the DRM entries ahead of the clear ones, whereas HLS keeps the
        // two apart.
        drmPlaybackDataList.addAll(clearPlaybackDataList);
        HttpResponse.PlaybackData[] playbackDataDASH = getVodPlaybackV5(drmPlaybackDataList);
        return new PlaybackResponse.VodDetail(5,
                vodData,
                new HttpResponse.VodStreamInfo(clearPlaybackDataHLS, drmPlaybackDataHLS, playbackDataDASH, vodData.annotations, vodData.watermark, vodData.skipMarkers));
    }

    @NonNull
    public static PlaybackResponse.LiveDetail fromLiveDataV5(@Nullable HttpResponse.LiveDataV5 liveData) {
        // Empty data still yields a detail, with null stream info.
        if (HttpResponse.LiveDataV5.isEmpty(liveData)) {
            return new PlaybackResponse.LiveDetail(5, liveData, null);
        }
        ArrayList<HttpResponse.PlaybackData> clearPlaybackDataList = new ArrayList<>();
        ArrayList<HttpResponse.PlaybackData> drmPlaybackDataList = new ArrayList<>();
        getPreferredPlaybackV5(HttpResponse.Protocol.HLS, liveData.streams, clearPlaybackDataList, drmPlaybackDataList);
        // Live keeps only the first entry of each list; the reference survives the list clearing
        // in the DASH pass.
        HttpResponse.PlaybackData clearPlaybackDataHLS = getLivePlaybackV5(clearPlaybackDataList);
        HttpResponse.PlaybackData drmPlaybackDataHLS = getLivePlaybackV5(drmPlaybackDataList);
        getPreferredPlaybackV5(HttpResponse.Protocol.DASH, liveData.streams, clearPlaybackDataList, drmPlaybackDataList);
        // Because the DRM entries are placed first, live DASH picks a DRM stream whenever one
        // exists.
        drmPlaybackDataList.addAll(clearPlaybackDataList);
        HttpResponse.PlaybackData playbackDataDASH = getLivePlaybackV5(drmPlaybackDataList);
        return new PlaybackResponse.LiveDetail(5,
                liveData,
                new HttpResponse.LiveStreamInfo(liveData.id, clearPlaybackDataHLS, drmPlaybackDataHLS, playbackDataDASH));
    }

    @Nullable
    private static HttpResponse.PlaybackData getLivePlaybackV5(@NonNull ArrayList<HttpResponse.PlaybackData> playbackDataList) {
        return playbackDataList.size() < 1 ? null : playbackDataList.get(0);
    }

    @Nullable
    private static HttpResponse.PlaybackData[] getVodPlaybackV5(@NonNull ArrayList<HttpResponse.PlaybackData> playbackDataList) {
        // Returns null rather than an empty array when nothing matched.
        final int size = playbackDataList.size();
        if (size < 1) {
            return null;
        }
        return playbackDataList.toArray(new HttpResponse.PlaybackData[size]);
    }

    /**
     * Fills the two output lists from origin with only the entries of the given protocol, skipping
     * nulls; entries whose DRM info lists no key systems count as clear.
     */
    private static void getPreferredPlaybackV5(HttpResponse.Protocol protocol, @NonNull HttpResponse.PlaybackData[] origin,
                                       @NonNull ArrayList<HttpResponse.PlaybackData> clearPlayback, @NonNull ArrayList<HttpResponse.PlaybackData> drmPlayback) {
        // Clearing first means the lists hold only this protocol's entries, which the callers rely
        // on when reusing them.
        clearPlayback.clear();
        drmPlayback.clear();
        for (HttpResponse.PlaybackData playbackData : origin) {
            if (playbackData == null || protocol != playbackData.protocol) {
                continue;
            }
            (isDrm(true, playbackData) ? drmPlayback : clearPlayback).add(playbackData);
        }
    }

    /**
     * Appends the manifest params of every ad unit whose provider equals adProvider, each as
     * key=value taken verbatim, e.g. "m.m3u8" with params a=1 and b=2 gives "m.m3u8?a=1&b=2".
     */
    @NonNull
    public static String getDirectManifestAdUrl(String adProvider, @NonNull String url, HttpResponse.AdUnit[] adUnits) {
        // An empty adProvider or null adUnits makes the length 0, so the URL comes back unchanged.
        final int length = !TextUtils.isEmpty(adProvider) && adUnits != null ? adUnits.length : 0;
        final StringBuilder builder = new StringBuilder(url);
        for (int index = 0;index < length;++index) {
            final HttpResponse.AdUnit adUnit = adUnits[index];
            if (!adProvider.equals(adUnit.adProvider)) {
                continue;
            }
            final Map<String, String>[] paramList = adUnit.adManifestParams;
            final int paramLength = paramList == null ? 0 : paramList.length;
            for (int paramIndex = 0;paramIndex < paramLength;++paramIndex) {
                // The first param uses '?' unless the URL already has a query; every later one
                // uses '&'.
                builder.append(builder.indexOf("?") > 0 ? '&' : '?');
                builder.append(paramList[paramIndex].get("key"));
                builder.append('=');
                builder.append(paramList[paramIndex].get("value"));
            }
        }
        return builder.toString();
    }

    @NonNull
    public static Pair<String, String> getAdsProviders(int version, HttpResponse.AdUnit[] adUnits, @Nullable HttpResponse.PlaybackData playbackData)
    {
        final String adProvider;
        final String providerType;
        // Both start as null when there is no playback data or no ads block.
        if (playbackData == null || playbackData.ads == null) {
            adProvider = null;
            providerType = null;
        } else {
            adProvider = playbackData.ads.provider;
            providerType = playbackData.ads.providerType;
        }
        String provider = adProvider;
        String theProviderType = providerType;
        // Only version 5 fills gaps from the ad units; other versions return the playback data's
        // values, which may be null.
        if (version == 5) {
            final int length = adUnits == null ? 0 : adUnits.length;
            if (TextUtils.isEmpty(provider)) {
                // Takes the provider from the first unit whose getAdProvider(version) is
                // non-empty.
                for (int index = 0;index < length;++index) {
                    final HttpResponse.AdUnit adUnit = adUnits[index];
                    final String ads = adUnit.getAdProvider(version);
                    if (!TextUtils.isEmpty(ads)) {
                        provider = ads;
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(theProviderType)) {
                // Takes the enum constant name of the first unit that has a provider type.
                for (int index = 0;index < length;++index) {
                    final HttpResponse.AdUnit adUnit = adUnits[index];
                    if (adUnit.providerType != null) {
                        theProviderType = adUnit.providerType.name();
                        break;
                    }
                }
            }
        }
        return Pair.create(provider, theProviderType);
    }
}

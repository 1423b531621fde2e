/*
 * Declares the offline-download API as one interface. Configuration calls (setup, headers, the
 * token with its expiry callback, the Wi-Fi-only flag) return nothing. The operations on downloads
 * return RxJava Observables: Ok for actions, AssetData records for queries, and streams for
 * per-download updates and for global error codes. A factory builds the DRM licence callback, and
 * startService and reset act on the provider as a whole.
 */
package com.telrorix.shield.downloads;

import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;

import com.telrorix.shield.downloads.entity.AssetData;
import com.telrorix.shield.downloads.entity.AssetSpec;
import com.telrorix.shield.downloads.entity.DownloadState;
import com.telrorix.shield.downloads.entity.DownloadUpdateInfo;
import com.telrorix.shield.downloads.entity.Ok;
import com.telrorix.shield.drm.entity.ActionToken;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;

/**
 * Offline downloads: adding, pausing, removing and listing them, their licences and expiry, and their events.
 */
public interface DownloadProvider {

    interface Callback {
        /** The backend rejected the token given to setToken; a new one is wanted. */
        void onTokenExpired();
    }

    void setup(String apiBaseUrl, String realm, String apiKey, String deviceId, Map<String, String> headers);

    void setHeaders(Map<String, String> headers);

    void addHeaders(Map<String, String> headers);

    void setToken(String token, Callback callback);

    void setWiFiOnlyDownloads(boolean wifiOnly);

    HttpMediaDrmCallback createHttpMediaDrmCallback(String licenseUrl, TransferListener listener);

    Observable<Ok> addDownload(AssetSpec assetSpec);

    /**
     * Field-by-field form of the AssetSpec overload; the three period strings and renewAllowed are
     * the same watch-period fields that AccessCheckResponse items carry and that DownloadStore
     * keeps in each record.
     */
    Observable<Ok> addDownload(String videoId, VideoQuality quality, Locale language, String drmScheme, String title,
                               String extraData, Map<String, String> images, String subtitleFormat,
                               String periodNoWatch, String periodPartialWatch, String periodCompleteWatch,
                               Boolean renewAllowed);

    Observable<AssetData> getDownload(String id, boolean refreshAccess);

    Observable<List<AssetData>> getAllDownloads(boolean refreshAccess);

    Observable<List<AssetData>> getDownloads(DownloadState downloadState, boolean refreshAccess);

    Observable<Ok> updateExtraData(String id, String extraData);

    Observable<Ok> removeDownload(String id);

    Observable<Ok> refreshExpiryDate(String assetId);

    Observable<Ok> pauseDownload(String id);

    Observable<Ok> resumeDownload(String id);

    Observable<Ok> cancelAllDownloads();

    Observable<Ok> pauseAllDownloads();

    Observable<Ok> resumeAllDownloads();

    Observable<Ok> updateWatchProgress(String id, double progress);

    /**
     * Updates tied to single downloads, as opposed to getGlobalEventObservable, which carries only
     * codes that concern no one download.
     */
    Observable<DownloadUpdateInfo> getDownloadsObservable();

    /** Codes of errors that concern no single download, e.g. "-117": the download service could not start. */
    Observable<String> getGlobalEventObservable();

    Observable<ActionToken> getOfflineActionToken(String id);

    /**
     * Two ways to name the asset whose licence is renewed: a full AssetSpec here, or only the
     * video id in the overload below.
     */
    Observable<Ok> renewLicense(AssetSpec assetSpec);

    Observable<Ok> renewLicense(String videoId);

    void startService();

    void reset();
}

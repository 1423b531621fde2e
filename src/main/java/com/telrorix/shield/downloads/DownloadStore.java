/*
 * Persists one AssetData record per download id in the default Realm and serves the records back.
 * insert creates or replaces a record in state DOWNLOADING. Each updateX method runs its own
 * transaction through update, which looks the record up by id and applies a Change only if the
 * record exists; remove deletes by id. queryDownloads reads records back, optionally as detached
 * copies, and once setDownloadManager has been called it overlays live progress when it runs on
 * the manager's thread. The constructor initialises Realm, so it must run before any other call.
 */
package com.telrorix.shield.downloads;

import android.content.Context;
import android.os.Looper;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;

import com.google.gson.Gson;
import com.telrorix.shield.downloads.entity.AssetData;
import com.telrorix.shield.downloads.entity.DownloadState;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The downloads' records (AssetData) in Realm. Updates of a record that no longer exists do nothing.
 */
public class DownloadStore {

    private final Gson gson = new Gson();
    /**
     * Volatile because it is set on one thread and read in queryDownloads on whichever thread
     * queries; it is null until setDownloadManager is called.
     */
    private volatile DownloadManager downloadManager;

    public DownloadStore(Context context) {
        Realm.init(context);
    }

    /** Lets queries on the download manager's thread report the live progress of running downloads. */
    public void setDownloadManager(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void insert(String id, String title, String extraData, String url, String localFileUri, String language,
                       String quality, Double progress, String offlineLicense, String downloadId, Long contentLength,
                       String periodNoWatch, String periodPartialWatch, String periodCompleteWatch,
                       Boolean renewAllowed, Long downloadTime) {
        AssetData data = new AssetData();
        data.setId(id);
        data.setTitle(title);
        data.setExtra(extraData);
        data.setUrl(url);
        data.setLocalFileUri(localFileUri);
        data.setLanguage(language);
        data.setQuality(quality);
        data.setDownloadProgress(progress);
        data.setOfflineLicense(offlineLicense);
        data.setDownloadId(downloadId);
        data.setContentLength(contentLength);
        data.setPeriodNoWatch(periodNoWatch);
        data.setPeriodPartialWatch(periodPartialWatch);
        data.setPeriodCompleteWatch(periodCompleteWatch);
        data.setRenewAllowed(renewAllowed);
        data.setDownloadTime(downloadTime);
        data.setDownloadState(DownloadState.DOWNLOADING);
        try (Realm realm = Realm.getDefaultInstance()) {
            // copyToRealmOrUpdate needs id to be the primary key and replaces an existing record
            // with that id in full, so inserting an id again resets watch progress, expiry and
            // every field not passed here.
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(data));
        }
    }

    /**
     * All records, or those in one of the given states. Detached records are copies the caller may change;
     * otherwise they are Realm's live records.
     */
    public List<AssetData> queryDownloads(List<DownloadState> states, boolean detached) {
        Realm realm = Realm.getDefaultInstance();
        List<AssetData> found = new ArrayList<>();
        // Filters in Java over every record rather than in the Realm query; a null states list
        // keeps every record, and an empty list keeps none.
        for (AssetData data : realm.where(AssetData.class).findAll()) {
            if (states == null || states.contains(data.getDownloadState())) {
                found.add(data);
            }
        }
        // Live results leave the Realm instance open, because closing it would invalidate the
        // returned objects; those objects are usable only on this thread.
        if (!detached) {
            return found;
        }
        // Detached copies outlive the Realm instance, so the instance can be closed straight after
        // copying.
        List<AssetData> copies = realm.copyFromRealm(found);
        realm.close();
        DownloadManager manager = downloadManager;
        // getCurrentDownloads is read only on the manager's application looper, the thread that
        // DownloadManager's calls must use; on any other thread the stored progress is returned
        // unchanged.
        if (manager != null && Looper.myLooper() == manager.getApplicationLooper()) {
            for (AssetData copy : copies) {
                for (Download download : manager.getCurrentDownloads()) {
                    // Overrides only while the download is actively running and its percentage is
                    // known, since media3 reports an unknown percentage as a negative value; for
                    // example, 42.5 percent becomes progress 0.425.
                    if (download.request.id.equals(copy.getId()) && download.state == Download.STATE_DOWNLOADING
                            && download.getPercentDownloaded() >= 0) {
                        copy.setDownloadProgress(download.getPercentDownloaded() / 100.0);
                    }
                }
            }
        }
        return copies;
    }

    public void updateProgress(String id, Double progress, DownloadState state) {
        update(id, data -> {
            data.setDownloadProgress(progress);
            data.setDownloadState(state);
        });
    }

    public void updateContentLength(String id, Long contentLength) {
        update(id, data -> data.setContentLength(contentLength));
    }

    public void updateExtraData(String id, String extraData) {
        update(id, data -> data.setExtra(extraData));
    }

    /** Keeps the furthest position reached and, on the first call, the time watching began. */
    public void updateWatchProgress(String id, double progress) {
        // Example: with a stored maximum of 0.6, a call with 0.3 sets watchProgress to 0.3 but
        // keeps maxWatchProgress at 0.6; playTime is in seconds since the epoch and is written
        // only while it is still null.
        update(id, data -> {
            data.setWatchProgress(progress);
            Double max = data.getMaxWatchProgress();
            data.setMaxWatchProgress(max == null ? progress : Math.max(max, progress));
            if (data.getPlayTime() == null) {
                data.setPlayTime(System.currentTimeMillis() / 1000L);
            }
        });
    }

    public void updateExpiryDate(String id, Long expiryDate) {
        update(id, data -> data.setExpiryDate(expiryDate));
    }

    public void updateLicenseExpiry(String id, Long expiryDate, Long offlineLicenseDuration) {
        update(id, data -> {
            data.setExpiryDate(expiryDate);
            data.setOfflineLicenseDuration(offlineLicenseDuration);
        });
    }

    public void updateOfflineLicense(String id, String offlineLicense) {
        update(id, data -> data.setOfflineLicense(offlineLicense));
    }

    public void updateLastRenewDate(String id, Long lastRenewDate) {
        update(id, data -> data.setLastRenewDate(lastRenewDate));
    }

    public void updatePeriods(String id, String periodNoWatch, String periodPartialWatch, String periodCompleteWatch,
                              Boolean renewAllowed) {
        update(id, data -> {
            data.setPeriodNoWatch(periodNoWatch);
            data.setPeriodPartialWatch(periodPartialWatch);
            data.setPeriodCompleteWatch(periodCompleteWatch);
            data.setRenewAllowed(renewAllowed);
        });
    }

    /** Stores the local paths of images and subtitles, key -> path, as JSON objects. */
    public void updateFiles(String id, Map<String, String> images, Map<String, String> subtitles) {
        update(id, data -> {
            data.setImages(gson.toJson(images));
            data.setSubtitles(gson.toJson(subtitles));
        });
    }

    public void remove(String id) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                // The record is looked up inside the transaction, and a missing id makes remove a
                // no-op rather than an error.
                AssetData data = r.where(AssetData.class).equalTo("id", id).findFirst();
                if (data != null) {
                    data.deleteFromRealm();
                }
            });
        }
    }

    private interface Change {
        void apply(AssetData data);
    }

    /**
     * Shared by every updateX: one transaction per call, the record found by its id field, and the
     * change skipped when no record matches, so two updates in a row are not atomic together.
     */
    private void update(String id, Change change) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                AssetData data = r.where(AssetData.class).equalTo("id", id).findFirst();
                if (data != null) {
                    change.apply(data);
                }
            });
        }
    }
}

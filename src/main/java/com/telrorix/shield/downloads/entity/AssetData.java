/*
 * Persists one downloaded asset as a Realm row and also as JSON through Gson. Images and subtitles
 * are stored as JSON strings and parsed into maps on demand. Download state is stored as an enum
 * name string and cached as an enum. The duration is read lazily from the extraData JSON. Fields
 * marked @Ignore are kept out of Realm, and transient ones are also skipped by Gson. Several JSON
 * keys differ from field names, so both sides must stay in sync.
 */
package com.telrorix.shield.downloads.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetData extends RealmObject {

    @SerializedName("id")
    @PrimaryKey
    @Required
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    @SerializedName("quality")
    private String quality;
    @SerializedName("language")
    private String language;
    @SerializedName("extraData")
    private String extraData;
    @SerializedName("images")
    private String images;
    @SerializedName("subtitles")
    private String subtitles;
    @SerializedName("offlineLicenseId")
    private String offlineLicenseId;
    @SerializedName("expiryDate")
    private Long expiryDate;
    @SerializedName("playTime")
    private Long playTime;
    @SerializedName("downloadTime")
    private Long downloadTime;
    /**
     * Serialized as "fileSize", so the JSON key and the Java name differ here.
     */
    @SerializedName("fileSize")
    private Long contentLength;
    @SerializedName("periodNoWatch")
    private String periodNoWatch;
    @SerializedName("periodPartialWatch")
    private String periodPartialWatch;
    @SerializedName("periodCompleteWatch")
    private String periodCompleteWatch;
    @SerializedName("renewAllowed")
    private Boolean renewAllowed;
    @SerializedName("watchProgress")
    private Double watchProgress;
    @SerializedName("maxWatchProgress")
    private Double maxWatchProgress;
    /**
     * Realm holds the state only as this string of an enum constant name; setDownloadState keeps
     * it in step with downloadStateEnum.
     */
    @SerializedName("downloadState")
    private String downloadState;
    @SerializedName("downloadId")
    private String downloadId;
    @SerializedName("localFileUri")
    private String localFileUri;
    /**
     * Serialized as "progress" rather than by the field name.
     */
    @SerializedName("progress")
    private Double downloadProgress;
    @SerializedName("lastRenewDate")
    private Long lastRenewDate;
    @SerializedName("offlineLicenseDuration")
    private Long offlineLicenseDuration;
    /**
     * Realm does not store this enum, and because it is transient Gson skips it too; it is rebuilt
     * from downloadState on first read.
     */
    @Ignore
    private transient DownloadState downloadStateEnum;
    /**
     * These map caches are not transient, so Gson will write them into toJson output once they
     * have been filled.
     */
    @Ignore
    private Map imagesMap;
    @Ignore
    private Map subtitlesMap;

    /**
     * Holds the parsed duration so the extraData JSON is parsed at most once after a successful
     * parse.
     */
    @Ignore
    private transient Long cachedDuration;

    @NonNull
    public static AssetData fromJson(String json) {
        return GsonInstrumentation.fromJson(new Gson(), json, AssetData.class);
    }

    @Nullable
    public Long getContentLength() {
        return this.contentLength;
    }

    @Nullable
    public void setContentLength(Long contentLength) {
        this.contentLength = contentLength;
    }

    @Nullable
    public String getDownloadId() {
        return this.downloadId;
    }

    @Nullable
    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    @Nullable
    public Double getDownloadProgress() {
        return this.downloadProgress;
    }

    @Nullable
    public void setDownloadProgress(Double downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * Converts the stored name on first call with DownloadState.valueOf, which throws
     * IllegalArgumentException if the string is not a constant name. Returns null when no state
     * was ever set.
     */
    @Nullable
    public DownloadState getDownloadState() {
        if (downloadStateEnum == null && downloadState != null)
            downloadStateEnum = DownloadState.valueOf(downloadState);

        return this.downloadStateEnum;
    }

    @Nullable
    public void setDownloadState(@Nullable DownloadState downloadState) {
        this.downloadStateEnum = downloadState;
        // Updating both fields keeps the Realm column and the cached enum consistent; passing null
        // clears both.
        this.downloadState = (downloadState != null) ? downloadState.name() : null;
    }

    public void setLastRenewDate(Long lastRenewDate) {
        this.lastRenewDate = lastRenewDate;
    }

    public void setOfflineLicenseDuration(Long offlineLicenseDuration) {
        this.offlineLicenseDuration = offlineLicenseDuration;
    }

    @Nullable
    public Long getDownloadTime() {
        return this.downloadTime;
    }

    @Nullable
    public void setDownloadTime(Long downloadTime) {
        this.downloadTime = downloadTime;
    }

    /**
     * Returns -1 when extraData is valid JSON but has no "duration" key, for example {"title":"x"}
     * gives -1. If the JSON is malformed, the cache stays null, so every later call parses it
     * again and returns null.
     */
    @Nullable
    public Long getDurationFromExtraData() {
        if (extraData != null && cachedDuration == null) {
            try {
                final long duration = new JSONObject(extraData).optLong("duration", -1);
                cachedDuration = duration;
            } catch (JSONException ignored) {

            }
        }

        return cachedDuration;
    }

    @Nullable
    public Long getExpiryDate() {
        return this.expiryDate;
    }

    @Nullable
    public void setExpiryDate(Long expiryDate) {
        this.expiryDate = expiryDate;
    }

    @Nullable
    public String getExtra() {
        return this.extraData;
    }

    @Nullable
    public void setExtra(String extra) {
        this.extraData = extra;
    }

    @NonNull
    public String getId() {
        return this.id;
    }

    @NonNull
    public void setId(String id) {
        this.id = id;
    }

    @Nullable
    public String getImages() {
        return this.images;
    }

    @Nullable
    public void setImages(String images) {
        this.images = images;
        // Fills imagesMap right away by parsing the new string, but only if no map was cached
        // before.
        getImagesMap();
    }

    @Nullable
    public Map<String, String> getImagesMap() {
        // Expects images to be a JSON object of string keys to string values, for example
        // {"poster":"a.jpg"} becomes a one-entry map.
        if (images != null && imagesMap == null) {
            final Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            imagesMap = GsonInstrumentation.fromJson(new Gson(), images, type);
        }

        return imagesMap;
    }

    @Nullable
    public String getLanguage() {
        return this.language;
    }

    @Nullable
    public void setLanguage(String language) {
        this.language = language;
    }

    @Nullable
    public String getLocalFileUri() {
        return this.localFileUri;
    }

    @Nullable
    public void setLocalFileUri(String localFileUri) {
        this.localFileUri = localFileUri;
    }

    @Nullable
    public Double getMaxWatchProgress() {
        return this.maxWatchProgress;
    }

    @Nullable
    public void setMaxWatchProgress(Double watchProgress) {
        this.maxWatchProgress = watchProgress;
    }

    @Nullable
    public String getOfflineLicense() {
        return this.offlineLicenseId;
    }

    @Nullable
    public void setOfflineLicense(String offlineLicense) {
        this.offlineLicenseId = offlineLicense;
    }

    @Nullable
    public String getPeriodCompleteWatch() {
        return this.periodCompleteWatch;
    }

    @Nullable
    public void setPeriodCompleteWatch(String periodCompleteWatch) {
        this.periodCompleteWatch = periodCompleteWatch;
    }

    @Nullable
    public String getPeriodNoWatch() {
        return this.periodNoWatch;
    }

    @Nullable
    public void setPeriodNoWatch(String periodNoWatch) {
        this.periodNoWatch = periodNoWatch;
    }

    @Nullable
    public String getPeriodPartialWatch() {
        return this.periodPartialWatch;
    }

    @Nullable
    public void setPeriodPartialWatch(String periodPartialWatch) {
        this.periodPartialWatch = periodPartialWatch;
    }

    @Nullable
    public Long getPlayTime() {
        return this.playTime;
    }

    @Nullable
    public void setPlayTime(Long playTime) {
        this.playTime = playTime;
    }

    @Nullable
    public String getQuality() {
        return this.quality;
    }

    @Nullable
    public void setQuality(String quality) {
        this.quality = quality;
    }

    /**
     * A missing value counts as allowed: null and true both give true, and only an explicit false
     * gives false.
     */
    public boolean isRenewAllowed() {
        return renewAllowed == null || renewAllowed;
    }

    @Nullable
    public void setRenewAllowed(Boolean renewAllowed) {
        this.renewAllowed = renewAllowed;
    }

    @Nullable
    public void setSubtitles(String subtitles) {
        this.subtitles = subtitles;
        // Like setImages, this parses the subtitles string at once when no map is cached yet.
        getSubtitlesMap();
    }

    @Nullable
    public Map<String, String> getSubtitlesMap() {
        if (subtitles != null && subtitlesMap == null) {
            final Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            subtitlesMap = GsonInstrumentation.fromJson(new Gson(), subtitles, type);
        }

        return subtitlesMap;
    }

    @Nullable
    public String getTitle() {
        return this.title;
    }

    @Nullable
    public void setTitle(String name) {
        this.title = name;
    }

    @NonNull
    public String getUrl() {
        return this.url;
    }

    @NonNull
    public void setUrl(String url) {
        this.url = url;
    }

    @Nullable
    public Double getWatchProgress() {
        return watchProgress;
    }

    @Nullable
    public void setWatchProgress(Double watchProgress) {
        this.watchProgress = watchProgress;
    }

    @NonNull
    public String toJson() {
        final Gson GSON = new Gson();
        // A managed object is first detached with copyFromRealm, so Gson serializes a plain copy
        // instead of the live Realm-bound instance.
        return (isManaged()) ? GsonInstrumentation.toJson(GSON, getRealm().copyFromRealm(this)) : GsonInstrumentation.toJson(GSON, this);
    }
}

/*
 * Describes an asset to download as a Gson-serializable value, with its URL, action token, display
 * data and watch-period and renewal settings. Unlike the stored asset entity, images and subtitles
 * are real string maps, so they serialize as nested JSON objects. Objects come from one of the
 * constructors or from fromJson, and toJson turns them back into a string.
 */
package com.telrorix.shield.downloads.entity;

import androidx.annotation.NonNull;

import com.telrorix.shield.drm.entity.ActionToken;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.util.Map;

/**
 * @hide
 **/
public class AssetSpec {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    @SerializedName("extraData")
    private String extraData;
    @SerializedName("images")
    private Map<String, String> images;
    @SerializedName("subtitles")
    private Map<String, String> subtitles;
    @SerializedName("actionToken")
    private ActionToken actionToken;
    @SerializedName("periodNoWatch")
    private String periodNoWatch;
    @SerializedName("periodPartialWatch")
    private String periodPartialWatch;
    @SerializedName("periodCompleteWatch")
    private String periodCompleteWatch;
    /**
     * Boxed, so it can be absent; this getter does not supply a default.
     */
    @SerializedName("renewAllowed")
    private Boolean renewAllowed;

    public AssetSpec(String id, String url, ActionToken actionToken) {
        // The short form leaves all optional data null but sets renewAllowed to true.
        this(id, url, null, null, null, null, actionToken, null, null, null, true);
    }

    public AssetSpec(String id,
                     String url,
                     String title,
                     String extraData,
                     Map<String, String> images,
                     Map<String, String> subtitles,
                     ActionToken actionToken,
                     String periodNoWatch,
                     String periodPartialWatch,
                     String periodCompleteWatch,
                     Boolean renewAllowed) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.extraData = extraData;
        this.images = images;
        this.subtitles = subtitles;
        this.actionToken = actionToken;
        this.periodPartialWatch = periodPartialWatch;
        this.periodNoWatch = periodNoWatch;
        this.periodCompleteWatch = periodCompleteWatch;
        this.renewAllowed = renewAllowed;
    }

    /**
     * Gson fills only the keys present in the JSON and does not run these constructors. So a JSON
     * without "renewAllowed" leaves it null, not the true that the short constructor gives.
     */
    @NonNull
    public static AssetSpec fromJson(String json) {
        return GsonInstrumentation.fromJson(new Gson(), json, AssetSpec.class);
    }

    public ActionToken getActionToken() {
        return actionToken;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getId() {
        return id;
    }

    public Map<String, String> getImages() {
        return images;
    }

    public String getPeriodCompleteWatch() {
        return periodCompleteWatch;
    }

    public String getPeriodNoWatch() {
        return periodNoWatch;
    }

    public String getPeriodPartialWatch() {
        return periodPartialWatch;
    }

    public Map<String, String> getSubtitles() {
        return subtitles;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @NonNull
    public String toJson() {
        final Gson GSON = new Gson();
        return GsonInstrumentation.toJson(GSON, this);
    }

    /**
     * Returns the raw Boolean, which can be null after fromJson, so callers must handle null
     * before unboxing.
     */
    public Boolean isRenewAllowed() {
        return renewAllowed;
    }
}

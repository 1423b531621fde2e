/*
 * Carries one download progress event for an asset: its id, progress, state, an optional expiry
 * time and an optional error. It can be turned to and from JSON with Gson. The shorter
 * constructors chain to the full one and pass null for whatever they omit.
 */
package com.telrorix.shield.downloads.entity;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

/**
 * @hide
 **/
public class DownloadUpdateInfo {
    @SerializedName("id")
    private String assetId;
    @SerializedName("progress")
    private Double progress;
    @SerializedName("state")
    private DownloadState state;
    @SerializedName("expiryDate")
    private Long expiryDate;
    /**
     * Has no serialized-name annotation, so Gson uses the field name "error" as its key.
     */
    private Throwable error;

    /**
     * The expiry date and error are both null here; use the longer forms to supply them.
     */
    public DownloadUpdateInfo(String assetId, Double progress, DownloadState state) {
        this(assetId, progress, state, null, null);
    }

    public DownloadUpdateInfo(String assetId, Double progress, DownloadState state, Long expiryDate) {
        this(assetId, progress, state, expiryDate, null);
    }

    public DownloadUpdateInfo(String assetId, Double progress, DownloadState state, Long expiryDate, Throwable error) {
        this.assetId = assetId;
        this.progress = progress;
        this.state = state;
        this.expiryDate = expiryDate;
        this.error = error;
    }

    /**
     * The id is read from the "id" key and the state is matched by enum constant name.
     */
    public static DownloadUpdateInfo fromJson(String json) {
        return GsonInstrumentation.fromJson(new Gson(), json, DownloadUpdateInfo.class);
    }

    public String getAssetId() {
        return assetId;
    }

    public Double getProgress() {
        return progress;
    }

    public DownloadState getState() {
        return state;
    }

    public Long getExpiryDate() {
        return expiryDate;
    }

    public Throwable getError() {
        return error;
    }

    @NonNull
    public String toJson() {
        final Gson GSON = new Gson();
        return GsonInstrumentation.toJson(GSON, this);
    }

}

/*
 * Holds the parameters for one DRM licence or playback request and maps them to and from JSON with
 * Gson, using the serialized name on each field. A token comes from JSON, from the five-argument
 * constructor for online licensing, or from the two-argument one that carries only a scheme and a
 * stored offline licence.
 */
package com.telrorix.shield.drm.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ActionToken {
    @SerializedName("id")
    private final String id;
    @SerializedName("contentUrl")
    private final String contentUrl;
    @SerializedName("licensingServerUrl")
    private final String licensingServerUrl;
    @SerializedName("croToken")
    private final String croToken;
    @SerializedName("drmScheme")
    private final String drmScheme;
    @SerializedName("offlineLicense")
    private String offlineLicense;

    public ActionToken(String id, String contentUrl, String licensingServerUrl, String croToken, String drmScheme) {
        this.id = id;
        this.contentUrl = contentUrl;
        this.licensingServerUrl = licensingServerUrl;
        this.croToken = croToken;
        this.drmScheme = drmScheme;
    }

    public ActionToken(String drmScheme, String offlineLicense) {
        this.id = null;
        this.contentUrl = null;
        this.licensingServerUrl = null;
        this.croToken = null;
        this.drmScheme = drmScheme;
        this.offlineLicense = offlineLicense;
    }

    public static ActionToken fromJson(String json) {
        return new Gson().fromJson(json, ActionToken.class);
    }

    /**
     * True only when all five online fields are non-null and non-empty; offlineLicense is not
     * checked, so a token from the two-argument constructor, whose id and URLs are null, always
     * counts as invalid.
     */
    public boolean checkIsValid(){
        return (!TextUtils.isEmpty(this.licensingServerUrl)
                && !TextUtils.isEmpty(this.croToken)
                && !TextUtils.isEmpty(this.drmScheme)
                && !TextUtils.isEmpty(this.id)
                && !TextUtils.isEmpty(this.contentUrl));
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getCroToken() {
        return croToken;
    }

    public String getDrmScheme() {
        return drmScheme;
    }

    public String getId() {
        return id;
    }

    public String getLicensingServerUrl() {
        return licensingServerUrl;
    }

    public String getOfflineLicense() {
        return offlineLicense;
    }

    /**
     * A default Gson leaves null fields out of the output, so an offline token serializes with
     * only drmScheme and offlineLicense.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}

package com.alletec.doris.common.ad.sdk;

import androidx.annotation.Nullable;

/**
 * A non-linear (overlay) ad shown over content: where it starts and for how long, and, when the ad
 * server gives them, the image it shows (its size in dp, 0 when unknown) and where a click leads.
 */
public class AdvertNonLinearClip {
    public final String adId;
    public final long startMs;
    public final long durationMs;
    @Nullable public final String resourceUrl;
    @Nullable public final String clickThroughUrl;
    public final int width;
    public final int height;

    public AdvertNonLinearClip(String adId, long startMs, long durationMs) {
        this(adId, startMs, durationMs, null, null, 0, 0);
    }

    public AdvertNonLinearClip(String adId, long startMs, long durationMs, @Nullable String resourceUrl,
                               @Nullable String clickThroughUrl, int width, int height) {
        this.adId = adId;
        this.startMs = startMs;
        this.durationMs = durationMs;
        this.resourceUrl = resourceUrl;
        this.clickThroughUrl = clickThroughUrl;
        this.width = width;
        this.height = height;
    }
}

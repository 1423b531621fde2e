package com.alletec.doris.common.ad.sdk;

/** A non-linear (overlay) ad shown over content: where it starts and for how long. */
public class AdvertNonLinearClip {
    public final String adId;
    public final long startMs;
    public final long durationMs;

    public AdvertNonLinearClip(String adId, long startMs, long durationMs) {
        this.adId = adId;
        this.startMs = startMs;
        this.durationMs = durationMs;
    }
}

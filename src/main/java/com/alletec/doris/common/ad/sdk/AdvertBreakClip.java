package com.alletec.doris.common.ad.sdk;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/** One linear ad inside an ad break. */
public class AdvertBreakClip {

    /** Where a click on the ad leads. */
    public static class ClickThrough {
        @Nullable public final String clickThroughUrl;
        @Nullable public final String clickTrackingUrl;
        @Nullable public final String customClickUrl;

        public ClickThrough(@Nullable String clickThroughUrl, @Nullable String clickTrackingUrl,
                            @Nullable String customClickUrl) {
            this.clickThroughUrl = clickThroughUrl;
            this.clickTrackingUrl = clickTrackingUrl;
            this.customClickUrl = customClickUrl;
        }

        public static boolean isEmpty(@Nullable ClickThrough clickThrough) {
            return clickThrough == null || TextUtils.isEmpty(clickThrough.clickThroughUrl);
        }
    }

    public String adId;
    public int sequence;
    /** Start of the break on the timeline, and of this ad inside the break. */
    public long breakMs;
    public long startInBreakMs;
    public long durationMs;
    /** C.TIME_UNSET when the ad cannot be skipped. */
    public long skipOffsetMs;
    @Nullable public ClickThrough clickThrough;

    public AdvertBreakClip(String adId, long durationMs, long skipOffsetMs, @Nullable ClickThrough clickThrough) {
        this.adId = adId;
        this.durationMs = durationMs;
        this.skipOffsetMs = skipOffsetMs;
        this.clickThrough = clickThrough;
    }
}

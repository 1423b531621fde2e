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

    /** An image shown, where no browser can open the click-through (TV), in place of the icon's page. */
    public static class ClickFallbackImage {
        public final int width;
        public final int height;
        @Nullable public final String altText;
        @Nullable public final String creativeType;
        @Nullable public final String resourceUrl;

        public ClickFallbackImage(int width, int height, @Nullable String altText, @Nullable String creativeType,
                                  @Nullable String resourceUrl) {
            this.width = width;
            this.height = height;
            this.altText = altText;
            this.creativeType = creativeType;
            this.resourceUrl = resourceUrl;
        }
    }

    /** A VAST industry icon (ad choices): its image, where and when it shows, and where a click leads. */
    public static class VastIcon {
        public final int width;
        public final int height;
        @Nullable public final String xPosition;
        @Nullable public final String yPosition;
        @Nullable public final String altText;
        public final long durationMs;
        public final long offsetMs;
        @Nullable public final String resourceUrl;
        @Nullable public final ClickThrough clickThrough;
        @Nullable public final ClickFallbackImage clickFallbackImage;

        public VastIcon(int width, int height, @Nullable String xPosition, @Nullable String yPosition,
                        @Nullable String altText, long durationMs, long offsetMs, @Nullable String resourceUrl,
                        @Nullable ClickThrough clickThrough, @Nullable ClickFallbackImage clickFallbackImage) {
            this.width = width;
            this.height = height;
            this.xPosition = xPosition;
            this.yPosition = yPosition;
            this.altText = altText;
            this.durationMs = durationMs;
            this.offsetMs = offsetMs;
            this.resourceUrl = resourceUrl;
            this.clickThrough = clickThrough;
            this.clickFallbackImage = clickFallbackImage;
        }

        /** True when there is no fallback image to show for a click. */
        public static boolean isEmptyFallback(@Nullable VastIcon icon) {
            return icon == null || icon.clickFallbackImage == null
                    || TextUtils.isEmpty(icon.clickFallbackImage.resourceUrl);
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

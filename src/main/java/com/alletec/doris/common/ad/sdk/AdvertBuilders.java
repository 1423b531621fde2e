/*
 * Builders that produce AdvertBreak, AdvertBreakClip and the click-through, fallback image and
 * VAST icon models nested in AdvertBreakClip. BreakArrayBuilder keeps BreakBuilders and builds
 * each one, in append order, only when it is built itself. BreakBuilder stores clips that are
 * already built, so changes to a BreakClipBuilder after it is passed in do not reach that break.
 * Copy constructors take the model's values but share its nested objects, while VastIconBuilder
 * keeps nested builders and builds them only inside its own build.
 */
package com.alletec.doris.common.ad.sdk;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.media3.common.C;

import java.util.ArrayList;
import java.util.List;

/** Builders of ad breaks, their clips and ad choices icons; a builder made from a model starts as its copy. */
public final class AdvertBuilders {

    /**
     * Only a holder for the nested builders; it cannot be instantiated.
     */
    private AdvertBuilders() {
    }

    /** Builds the array of a session's breaks in the order they are appended. */
    public static class BreakArrayBuilder {
        /**
         * Keeps builders, not breaks, so a break can still be edited after it is appended and
         * until build runs.
         */
        private final List<BreakBuilder> breaks;

        public BreakArrayBuilder(int capacity) {
            // ArrayList rejects a negative initial capacity, so a negative value is raised to 0.
            breaks = new ArrayList<>(Math.max(capacity, 0));
        }

        /** Appends the builder and returns it, so the break can still be filled in. */
        public BreakBuilder appendAdvertBreak(BreakBuilder breakBuilder) {
            // The same builder can be appended twice, which yields two separate breaks with the
            // same values.
            breaks.add(breakBuilder);
            return breakBuilder;
        }

        public AdvertBreak[] build() {
            // Builds fresh breaks from each builder's state at this moment; with nothing appended
            // the result is an empty array.
            AdvertBreak[] result = new AdvertBreak[breaks.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = breaks.get(i).build();
            }
            return result;
        }
    }

    public static class BreakBuilder {
        private long startMs;
        private long durationMs;
        /**
         * Set only by the copy constructor; every other path builds an active break.
         */
        private boolean active = true;
        private final List<AdvertBreakClip> clips;

        /** A copy of advertBreak (its clips included), or an empty break when it is null. */
        public BreakBuilder(@Nullable AdvertBreak advertBreak) {
            // The clips go into a new list, so editing this builder leaves the source break's
            // array alone, though the clip objects are shared and any null slots are kept.
            clips = new ArrayList<>();
            if (advertBreak != null) {
                startMs = advertBreak.startMs;
                durationMs = advertBreak.durationMs;
                active = advertBreak.isActive();
                if (advertBreak.adverts != null) {
                    for (AdvertBreakClip clip : advertBreak.adverts) {
                        clips.add(clip);
                    }
                }
            }
        }

        /**
         * adCount only sizes the list: the break starts with no clips, and a negative count is
         * treated as 0.
         */
        public BreakBuilder(int adCount) {
            clips = new ArrayList<>(Math.max(adCount, 0));
        }

        /** Puts the clip at index, growing the break with empty slots when index is past its end. */
        public BreakBuilder setBreakClip(int index, BreakClipBuilder clipBuilder) {
            // Pads with nulls up to index; for example, an empty break and index 2 gives [null,
            // null, clip]. A negative index skips the loop and set throws
            // IndexOutOfBoundsException.
            while (clips.size() <= index) {
                clips.add(null);
            }
            // The clip is built now, so later changes to clipBuilder do not reach this break.
            clips.set(index, clipBuilder.build());
            return this;
        }

        public BreakBuilder appendBreakClip(BreakClipBuilder clipBuilder) {
            clips.add(clipBuilder.build());
            return this;
        }

        public BreakBuilder setStartMs(long startMs) {
            this.startMs = startMs;
            return this;
        }

        public BreakBuilder setDurationMs(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        public AdvertBreak build() {
            // toArray copies the list, so each built break owns its own array and the builder can
            // keep being edited; null slots stay null, and getTotalAdDurationMs skips them.
            AdvertBreak advertBreak = new AdvertBreak(startMs, durationMs, clips.toArray(new AdvertBreakClip[0]));
            // Set after construction because the AdvertBreak constructor takes no active flag and
            // starts it as true.
            advertBreak.setActive(active);
            return advertBreak;
        }
    }

    public static class BreakClipBuilder {
        @Nullable private String adId;
        private int sequence;
        private long breakMs;
        private long startInBreakMs;
        private long durationMs;
        /**
         * Defaults to C.TIME_UNSET, which AdvertBreakClip reads as an ad that cannot be skipped.
         */
        private long skipOffsetMs = C.TIME_UNSET;
        @Nullable private AdvertBreakClip.ClickThrough clickThrough;

        public BreakClipBuilder() {
        }

        /** A copy of clip, or an empty clip when it is null. */
        public BreakClipBuilder(@Nullable AdvertBreakClip clip) {
            // With a null clip every field keeps its default, including the unset skip offset; the
            // clickThrough object is shared, not copied.
            if (clip != null) {
                adId = clip.adId;
                sequence = clip.sequence;
                breakMs = clip.breakMs;
                startInBreakMs = clip.startInBreakMs;
                durationMs = clip.durationMs;
                skipOffsetMs = clip.skipOffsetMs;
                clickThrough = clip.clickThrough;
            }
        }

        public BreakClipBuilder setAdId(@Nullable String adId) {
            this.adId = adId;
            return this;
        }

        public BreakClipBuilder setSkipOffsetMs(long skipOffsetMs) {
            this.skipOffsetMs = skipOffsetMs;
            return this;
        }

        public BreakClipBuilder setSequence(int sequence) {
            this.sequence = sequence;
            return this;
        }

        public BreakClipBuilder setBreakMs(long breakMs) {
            this.breakMs = breakMs;
            return this;
        }

        public BreakClipBuilder setStartInBreakMs(long startInBreakMs) {
            this.startInBreakMs = startInBreakMs;
            return this;
        }

        public BreakClipBuilder setDurationMs(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        public AdvertBreakClip build() {
            // The constructor takes only four values, so sequence and the two positions are
            // assigned after it.
            AdvertBreakClip clip = new AdvertBreakClip(adId, durationMs, skipOffsetMs, clickThrough);
            clip.sequence = sequence;
            clip.breakMs = breakMs;
            clip.startInBreakMs = startInBreakMs;
            return clip;
        }
    }

    /**
     * Sets only the click-through URL; the tracking and custom click URLs of the built object are
     * always null.
     */
    public static class ClickThroughBuilder {
        @Nullable private String clickThroughUrl;

        public ClickThroughBuilder setClickThroughUrl(@Nullable String clickThroughUrl) {
            this.clickThroughUrl = clickThroughUrl;
            return this;
        }

        public AdvertBreakClip.ClickThrough build() {
            return new AdvertBreakClip.ClickThrough(clickThroughUrl, null, null);
        }
    }

    public static class ClickFallbackImageBuilder {
        private int width;
        private int height;
        @Nullable private String altText;
        @Nullable private String creativeType;
        @Nullable private String resourceUrl;

        public ClickFallbackImageBuilder() {
        }

        public ClickFallbackImageBuilder(@Nullable AdvertBreakClip.ClickFallbackImage image) {
            if (image != null) {
                width = image.width;
                height = image.height;
                altText = image.altText;
                creativeType = image.creativeType;
                resourceUrl = image.resourceUrl;
            }
        }

        public ClickFallbackImageBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public ClickFallbackImageBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public ClickFallbackImageBuilder setAltText(@Nullable String altText) {
            this.altText = altText;
            return this;
        }

        public ClickFallbackImageBuilder setCreativeType(@Nullable String creativeType) {
            this.creativeType = creativeType;
            return this;
        }

        public ClickFallbackImageBuilder setResourceUrl(@Nullable String resourceUrl) {
            this.resourceUrl = resourceUrl;
            return this;
        }

        /** Null when the image has neither alt text nor a resource: there is nothing to show. */
        @Nullable
        public AdvertBreakClip.ClickFallbackImage build() {
            // TextUtils.isEmpty treats null and "" alike, so alt text "" with a null resource
            // returns null; width, height and creative type do not count.
            if (TextUtils.isEmpty(altText) && TextUtils.isEmpty(resourceUrl)) {
                return null;
            }
            return new AdvertBreakClip.ClickFallbackImage(width, height, altText, creativeType, resourceUrl);
        }
    }

    public static class VastIconBuilder {
        private int width;
        private int height;
        @Nullable private String xPosition;
        @Nullable private String yPosition;
        @Nullable private String altText;
        private long durationMs;
        private long offsetMs;
        @Nullable private String resourceUrl;
        /**
         * Kept as builders and built only in build, so they can be changed after being handed
         * over.
         */
        @Nullable private ClickThroughBuilder clickThrough;
        @Nullable private ClickFallbackImageBuilder clickFallbackImage;

        public VastIconBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public VastIconBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public VastIconBuilder setxPosition(@Nullable String xPosition) {
            this.xPosition = xPosition;
            return this;
        }

        public VastIconBuilder setyPosition(@Nullable String yPosition) {
            this.yPosition = yPosition;
            return this;
        }

        public VastIconBuilder setAltText(@Nullable String altText) {
            this.altText = altText;
            return this;
        }

        public VastIconBuilder setDurationMs(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        public VastIconBuilder setOffsetMs(long offsetMs) {
            this.offsetMs = offsetMs;
            return this;
        }

        public VastIconBuilder setResourceUrl(@Nullable String resourceUrl) {
            this.resourceUrl = resourceUrl;
            return this;
        }

        public VastIconBuilder setClickThrough(@Nullable ClickThroughBuilder clickThrough) {
            this.clickThrough = clickThrough;
            return this;
        }

        public VastIconBuilder setClickFallbackImage(@Nullable ClickFallbackImageBuilder clickFallbackImage) {
            this.clickFallbackImage = clickFallbackImage;
            return this;
        }

        public AdvertBreakClip.VastIcon build() {
            // The nested builders are built on each call; a fallback builder with neither alt text
            // nor a resource yields a null image, so VastIcon.isEmptyFallback reports the icon as
            // having no fallback.
            return new AdvertBreakClip.VastIcon(width, height, xPosition, yPosition, altText, durationMs, offsetMs,
                    resourceUrl, clickThrough == null ? null : clickThrough.build(),
                    clickFallbackImage == null ? null : clickFallbackImage.build());
        }
    }
}

/*
 * An immutable, serializable description of content to be resolved for playback. It carries the
 * content id, a live flag, a start position, audio, text and smart-subtitle preferences, watch and
 * beacon contexts, download and client-side ad preferences, and an optional limited seek range.
 * Instances come only from the nested Builder, whose build step first reconciles the start
 * position with the seek range; the private constructor then copies every builder field. A Builder
 * can be seeded from an existing instance to derive a changed copy, and list fields keep the
 * references they were given, so derived copies share the same list objects.
 */
package com.alletec.doris.sourceresolver;

import androidx.annotation.NonNull;
import androidx.media3.common.C;
import androidx.media3.common.endeavor.LimitedSeekRange;

import com.alletec.doris.entity.SmartSubtitleMapping;
import com.alletec.doris.service.BeaconService;

import java.io.Serializable;
import java.util.List;

public class ResolvableSource implements Serializable {

    private final String id;

    private final boolean isLive;

    /**
     * Start position; -1 means none was chosen. It is compared with the seek range's millisecond
     * bounds, so it is held in the same milliseconds.
     */
    private final long startFrom;

    /**
     * Stored as the caller's list, not a copy; later changes to that list show through the getter
     * and through any Builder seeded from this instance.
     */
    private final List<String> preferredAudioLanguages;

    private final List<String> preferredTextLanguages;

    private final List<SmartSubtitleMapping> preferredSmartSubtitles;

    private final WatchContext watchContext;

    private final BeaconService.BeaconContext beaconContext;

    private final boolean preferDownloadedContent;

    private final boolean allowClientSideAds;

    /**
     * Null means no limited range, and build() then leaves startFrom untouched.
     */
    private final LimitedSeekRange limitedSeekRange;

    /**
     * Only build() calls this, so startFrom has already been adjusted to the seek range when it is
     * copied here.
     */
    private ResolvableSource(Builder builder) {
        this.id = builder.id;
        this.isLive = builder.isLive;
        this.startFrom = builder.startFrom;
        this.preferredAudioLanguages = builder.preferredAudioLanguages;
        this.preferredTextLanguages = builder.preferredTextLanguages;
        this.preferredSmartSubtitles = builder.preferredSmartSubtitles;
        this.watchContext = builder.watchContext;
        this.beaconContext = builder.beaconContext;
        this.preferDownloadedContent = builder.preferDownloadedContent;
        this.allowClientSideAds = builder.allowClientSideAds;
        this.limitedSeekRange = builder.limitedSeekRange;
    }

    public String getId() {
        return id;
    }

    public boolean isLive() {
        return isLive;
    }

    public long getStartFrom() {
        return startFrom;
    }

    public List<String> getPreferredAudioLanguages() {
        return preferredAudioLanguages;
    }

    public List<String> getPreferredTextLanguages() {
        return preferredTextLanguages;
    }

    public List<SmartSubtitleMapping> getPreferredSmartSubtitles() {
        return preferredSmartSubtitles;
    }

    public WatchContext getWatchContext() {
        return watchContext;
    }

    public BeaconService.BeaconContext getBeaconContext() {
        return beaconContext;
    }

    public boolean isPreferDownloadedContent() {
        return preferDownloadedContent;
    }

    public boolean isAllowClientSideAds() {
        return allowClientSideAds;
    }

    public LimitedSeekRange getLimitedSeekRange() {
        return limitedSeekRange;
    }

    @NonNull
    @Override
    public String toString() {
        // List fields are wrapped in quotes although List.toString already renders them with
        // brackets.
        return "ResolvableSource{" +
                "id='" + id + '\'' +
                ", isLive=" + isLive +
                ", startFrom=" + startFrom +
                ", preferredAudioLanguages='" + preferredAudioLanguages + '\'' +
                ", preferredTextLanguages='" + preferredTextLanguages + '\'' +
                ", preferredSmartSubtitles='" + preferredSmartSubtitles + '\'' +
                ", watchContext=" + watchContext +
                ", beaconContext=" + beaconContext +
                ", preferDownloadedContent=" + preferDownloadedContent +
                ", allowClientSideAds=" + allowClientSideAds +
                ", limitedSeekRange=" + limitedSeekRange +
                '}';
    }

    public static class Builder {

        private String id;
        private boolean isLive;
        /**
         * -1 is the "no start position" marker that build() also uses when it rejects an
         * out-of-range value.
         */
        private long startFrom = -1;
        private List<String> preferredAudioLanguages;
        private List<String> preferredTextLanguages;
        private List<SmartSubtitleMapping> preferredSmartSubtitles;
        private WatchContext watchContext;
        private BeaconService.BeaconContext beaconContext;
        private boolean preferDownloadedContent;
        /**
         * Client-side ads are allowed unless setAllowClientSideAds(false) is called.
         */
        private boolean allowClientSideAds = true;
        private LimitedSeekRange limitedSeekRange;

        public Builder() {
        }

        /**
         * Copies every field, including list references, from an existing source; build() then
         * runs the seek-range check again on the copied startFrom.
         */
        public Builder(ResolvableSource source) {
            this.id = source.id;
            this.isLive = source.isLive;
            this.startFrom = source.startFrom;
            this.preferredAudioLanguages = source.preferredAudioLanguages;
            this.preferredTextLanguages = source.preferredTextLanguages;
            this.preferredSmartSubtitles = source.preferredSmartSubtitles;
            this.watchContext = source.watchContext;
            this.beaconContext = source.beaconContext;
            this.preferDownloadedContent = source.preferDownloadedContent;
            this.allowClientSideAds = source.allowClientSideAds;
            this.limitedSeekRange = source.limitedSeekRange;
        }

        public Builder setId(String id) {
            this.id = id;
            // Builder.this is the same object as this; returning it lets setter calls be chained.
            return Builder.this;
        }

        public Builder setIsLive(boolean isLive) {
            this.isLive = isLive;
            return Builder.this;
        }

        public Builder setStartFrom(long startFrom) {
            this.startFrom = startFrom;
            return Builder.this;
        }

        public Builder setPreferredAudioLanguages(List<String> preferredAudioLanguages) {
            this.preferredAudioLanguages = preferredAudioLanguages;
            return Builder.this;
        }

        public Builder setPreferredTextLanguages(List<String> preferredTextLanguages) {
            this.preferredTextLanguages = preferredTextLanguages;
            return Builder.this;
        }

        public Builder setPreferredSmartSubtitles(List<SmartSubtitleMapping> preferredSmartSubtitles) {
            this.preferredSmartSubtitles = preferredSmartSubtitles;
            return Builder.this;
        }

        public Builder setWatchContext(WatchContext watchContext) {
            this.watchContext = watchContext;
            return Builder.this;
        }

        public Builder setBeaconContext(BeaconService.BeaconContext beaconContext) {
            this.beaconContext = beaconContext;
            return Builder.this;
        }

        public Builder setPreferDownloadedContent(boolean preferDownloadedContent) {
            this.preferDownloadedContent = preferDownloadedContent;
            return Builder.this;
        }

        public Builder setAllowClientSideAds(boolean allowClientSideAds) {
            this.allowClientSideAds = allowClientSideAds;
            return Builder.this;
        }

        public Builder setLimitedSeekRange(LimitedSeekRange limitedSeekRange) {
            this.limitedSeekRange = limitedSeekRange;
            return Builder.this;
        }

        /**
         * Reconciles startFrom with the seek range. For a range starting at 10000 ms and
         * originally ending at 60000 ms, a startFrom of 5000 or 70000 becomes -1 and 30000 is
         * kept; with a live-as-VOD range, -1 then becomes 10000.
         */
        public ResolvableSource build() {
            if (limitedSeekRange != null) {
                long startTimeMs = limitedSeekRange.getStartTimeMs();
                long endTimeMs = limitedSeekRange.getOriginalEndTimeMs();

                // The default -1 is also below any non-negative range start, so an unset position
                // lands here and simply stays -1.
                boolean isStartFromOutOfLimitedRange = startFrom < startTimeMs;
                // C.TIME_UNSET marks an open end, so only the lower bound is checked in that case.
                boolean isStartFromOutOfLimitedRangeOnEndSide =
                    (endTimeMs != C.TIME_UNSET) && (startFrom > endTimeMs);
                if (isStartFromOutOfLimitedRange || isStartFromOutOfLimitedRangeOnEndSide) {
                    startFrom = -1;
                }

                // For ranges that LimitedSeekRange.isUseLiveAsVod accepts, an unset or rejected
                // start is moved to the range's first position instead of being left as -1.
                if (LimitedSeekRange.isUseLiveAsVod(limitedSeekRange) && (startFrom == -1)) {
                    startFrom = startTimeMs;
                }
            }
            // The constructor reads the builder's fields directly, including the adjusted
            // startFrom.
            return new ResolvableSource(Builder.this);
        }
    }
}

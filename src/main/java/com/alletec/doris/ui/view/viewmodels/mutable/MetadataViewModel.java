/*
 * Holds the descriptive data of the current media (titles, dates, image URLs, watermark,
 * annotations and markers, plus live, audio-only and 4K flags) as public mutable fields. Instances
 * come from the Builder, which copies every setter value into the private constructor, or from the
 * empty constructor. Writing a field does not notify anyone; callers change fields and then call
 * notifyChanged so listeners can reread them. reset returns every field to its default and
 * notifies in one step.
 */
package com.alletec.doris.ui.view.viewmodels.mutable;

import com.alletec.doris.ui.entity.annotation.Annotation;
import com.alletec.doris.ui.entity.marker.SkipMarker;
import com.alletec.doris.ui.entity.marker.WatchFromStartMarker;
import com.alletec.doris.ui.entity.watermark.WatermarkImage;
import com.alletec.doris.ui.entity.watermark.WatermarkLabel;
import com.alletec.doris.ui.view.viewmodels.base.BaseViewModel;
import com.alletec.doris.ui.view.viewmodels.base.ResettableViewModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class MetadataViewModel extends BaseViewModel implements ResettableViewModel {

    /**
     * Collects values through chained setters. Anything never set stays null, zero or false, and
     * build can be called any number of times, each call giving a separate view model with the
     * values set so far.
     */
    public static class Builder {

        private String id;
        private String title;
        private String secondaryTitle;
        private long startDate;
        private long endDate;
        private String description;
        private String thumbnailUrl;
        private String bifsUrl;
        private String channelLogoUrl;
        private WatermarkImage watermarkImage;
        private WatermarkLabel watermarkLabel;
        private List<Annotation> annotations;
        private List<SkipMarker> skipMarkers;
        private WatchFromStartMarker watchFromStartMarker;
        private boolean isAudioOnly;
        private boolean isLive;
        private boolean is4kResolution;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSecondaryTitle(String secondaryTitle) {
            this.secondaryTitle = secondaryTitle;
            return this;
        }

        public Builder setStartDate(long startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder setEndDate(long endDate) {
            this.endDate = endDate;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setThumbnailUrl(String url) {
            this.thumbnailUrl = url;
            return this;
        }

        public Builder setBifsUrl(String bifsUrl) {
            this.bifsUrl = bifsUrl;
            return this;
        }

        public Builder setWatermarkImage(WatermarkImage watermarkImage) {
            this.watermarkImage = watermarkImage;
            return this;
        }

        public Builder setWatermarkLabel(WatermarkLabel watermarkLabel) {
            this.watermarkLabel = watermarkLabel;
            return this;
        }

        /**
         * Stores the value in channelLogoUrl.
         */
        public Builder setChannelLogo(String channelLogoUrl) {
            this.channelLogoUrl = channelLogoUrl;
            return this;
        }

        public Builder setAnnotations(List<Annotation> annotations) {
            this.annotations = annotations;
            return this;
        }

        public Builder setSkipMarkers(List<SkipMarker> skipMarkers) {
            this.skipMarkers = skipMarkers;
            return this;
        }

        public Builder setWatchFromStartMarker(WatchFromStartMarker watchFromStartMarker) {
            this.watchFromStartMarker = watchFromStartMarker;
            return this;
        }

        public Builder setAudioOnly(boolean isAudioOnly) {
            this.isAudioOnly = isAudioOnly;
            return this;
        }

        public Builder setLive(boolean isLive) {
            this.isLive = isLive;
            return this;
        }

        public Builder set4kResolution(boolean is4kResolution) {
            this.is4kResolution = is4kResolution;
            return this;
        }

        /**
         * The lists are passed by reference, so later changes to them through the Builder's caller
         * show up in the built view model.
         */
        public MetadataViewModel build() {
            return new MetadataViewModel(
                id,
                title,
                secondaryTitle,
                startDate,
                endDate,
                description,
                thumbnailUrl,
                bifsUrl,
                channelLogoUrl,
                watermarkImage,
                watermarkLabel,
                annotations,
                skipMarkers,
                watchFromStartMarker,
                isAudioOnly,
                isLive,
                is4kResolution
            );
        }
    }

    /**
     * Public and writable by any holder. Changing one of these fields is not seen by listeners
     * until notifyChanged runs.
     */
    public String id;
    public String title;
    public String secondaryTitle;
    /**
     * A zero startDate or endDate means unset, which is what reset and an empty Builder leave.
     * isEpgLive relies on endDate being above zero.
     */
    public long startDate;
    public long endDate;
    public String description;
    public String thumbnailUrl;
    public String bifsUrl;
    public String channelLogoUrl;
    public WatermarkImage watermarkImage;
    public WatermarkLabel watermarkLabel;
    public List<Annotation> annotations;
    public List<SkipMarker> skipMarkers;
    public WatchFromStartMarker watchFromStartMarker;
    public boolean isAudioOnly;
    public boolean isLive;
    public boolean is4kResolution;

    private final List<OnChangeListener> listeners = new ArrayList<>();

    /**
     * All fields keep Java defaults, the same values reset produces, but no listeners are
     * notified.
     */
    public MetadataViewModel() {}

    /**
     * Assigns each argument to the matching public field with no checks; null lists and markers
     * are kept as null.
     */
    private MetadataViewModel(
        String id,
        String title,
        String secondaryTitle,
        long startDate,
        long endDate,
        String description,
        String thumbnailUrl,
        String bifsUrl,
        String channelLogoUrl,
        WatermarkImage watermarkImage,
        WatermarkLabel watermarkLabel,
        List<Annotation> annotations,
        List<SkipMarker> skipMarkers,
        WatchFromStartMarker watchFromStartMarker,
        boolean isAudioOnly,
        boolean isLive,
        boolean is4kResolution
    ) {
        this.id = id;
        this.title = title;
        this.secondaryTitle = secondaryTitle;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
        this.thumbnailUrl = thumbnailUrl;
        this.bifsUrl = bifsUrl;
        this.channelLogoUrl = channelLogoUrl;
        this.watermarkImage = watermarkImage;
        this.watermarkLabel = watermarkLabel;
        this.annotations = annotations;
        this.skipMarkers = skipMarkers;
        this.watchFromStartMarker = watchFromStartMarker;
        this.isAudioOnly = isAudioOnly;
        this.isLive = isLive;
        this.is4kResolution = is4kResolution;
    }

    /**
     * The same listener can be added more than once and is then notified once for each time it was
     * added.
     */
    public void addOnChangeListener(OnChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnChangeListener(OnChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls each listener in the order it was added, on whatever thread calls this.
     */
    public void notifyChanged() {
        for (OnChangeListener listener : listeners) {
            listener.onMetadataViewModelChanged();
        }
    }

    /**
     * Needs both the live flag and a positive end date. For example, isLive true with endDate 0
     * gives false, and isLive true with endDate 1 gives true.
     */
    public boolean isEpgLive() {
        return isLive && endDate > 0;
    }

    /**
     * Returns true as soon as one annotation is of a type other than RECTANGLE. A null list, an
     * empty list or a list of only rectangles gives false. For example, a rectangle followed by
     * any other type returns true on the second element.
     */
    public boolean hasAdvancedAnnotation() {
        if (annotations != null) {
            for (Annotation annotation : annotations) {
                if (annotation.getType() != Annotation.Type.RECTANGLE) return true;
            }
        }
        return false;
    }

    @Override
    public void reset() {
        id = null;
        title = null;
        secondaryTitle = null;
        startDate = 0;
        endDate = 0;
        description = null;
        thumbnailUrl = null;
        bifsUrl = null;
        channelLogoUrl = null;
        watermarkImage = null;
        watermarkLabel = null;
        annotations = null;
        skipMarkers = null;
        watchFromStartMarker = null;
        isAudioOnly = false;
        isLive = false;
        is4kResolution = false;
        notifyChanged();
    }

    public interface OnChangeListener {
        default void onMetadataViewModelChanged() {}
    }
}

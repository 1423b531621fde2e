/*
 * Bundles what a player screen needs for one item into five groups: stream and playback settings,
 * descriptive metadata, translated strings, button visibility and theme. Callers fill the groups
 * through the chained Builder setters and then call build(). build() wraps the builder's own
 * instances rather than copies, so setters called afterwards still change a built object, and two
 * build() calls share the same groups. Defaults set in the field declarations, such as 30-second
 * seek steps and full volume, hold until a setter overrides them. The two hasImaCsai checks read
 * the nested ad properties to report whether client-side ad tags are present.
 */
package com.alletec.doris.custom.ui;

import androidx.media3.common.endeavor.LimitedSeekRange;

import com.telrorix.shield.drm.entity.ActionToken;
import com.alletec.doris.common.ad.AdGlobalSettings;
import com.alletec.doris.custom.ui.entity.annotation.Annotation;
import com.alletec.doris.custom.ui.entity.marker.SkipMarker;
import com.alletec.doris.custom.ui.entity.watermark.WatermarkImage;
import com.alletec.doris.custom.ui.entity.watermark.WatermarkLabel;
import com.alletec.doris.datasaver.BandwidthPolicy;
import com.alletec.doris.entity.AmtSsaiProperties;
import com.alletec.doris.entity.ImaCsaiProperties;
import com.alletec.doris.entity.Queue;
import com.alletec.doris.entity.SubtitlesPolicy;
import com.alletec.doris.entity.TextTrack;
import com.alletec.doris.entity.YoSsaiProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The five references are final, but each group exposes public mutable fields, so anyone holding
 * this object can still change its values in place.
 */
public class SourceProperties {

    public final Source source;
    public final Translation translation;
    public final ButtonConfig buttonConfig;
    public final Metadata metadata;
    public final Theme theme;

    public SourceProperties(Source source, Metadata metadata, Translation translation, ButtonConfig buttonConfig, Theme theme) {
        this.source = source;
        this.metadata = metadata;
        this.translation = translation;
        this.buttonConfig = buttonConfig;
        this.theme = theme;
    }

    /**
     * True only when client-side ad properties exist and carry a pre-roll tag; the tag is checked
     * for null only, with no other check on its contents.
     */
    public boolean hasImaCsaiPreRoll() {
        return source.imaCsai != null && source.imaCsai.preRollAdTagUri != null;
    }

    /**
     * Same rule as the pre-roll check, applied to the mid-roll tag, so either check can be true
     * without the other.
     */
    public boolean hasImaCsaiMidRoll() {
        return source.imaCsai != null && source.imaCsai.midRollAdTagUri != null;
    }

    /**
     * This nested Source is separate from com.alletec.doris.entity.Source.
     */
    public static class Source {
        public String url;
        public String mimeType;
        /**
         * Holds -1 until setResumePosition is called; that setter stores any value, negatives
         * included, unchanged.
         */
        public long resumePosition = -1;
        public boolean shouldShowResumeOverlay;
        /**
         * May stay null; hasImaCsaiPreRoll and hasImaCsaiMidRoll both treat null here as having no
         * tag.
         */
        public ImaCsaiProperties imaCsai;
        public YoSsaiProperties yossai;
        public List<String> preferredAudioLanguages;
        public List<String> preferredTextLanguages;
        public SubtitlesPolicy subtitlesPolicy;
        public BandwidthPolicy bandwidthPolicy;
        /**
         * Defaults to true, so quality changes stay allowed unless the Builder turns them off.
         */
        public boolean isPlaybackQualityChangeAllowed = true;
        /**
         * Seek steps are in milliseconds and kept apart for on-demand and live playback. Each
         * starts at 30000 ms (30 seconds), and the Builder replaces it only with a positive value.
         */
        public long seekBackwardIntervalMsVod = 30000;
        public long seekForwardIntervalMsVod = 30000;
        public long seekBackwardIntervalMsLive = 30000;
        public long seekForwardIntervalMsLive = 30000;
        /**
         * Boolean defaults here differ: auto-play, controls, now-playing, default settings view
         * and tap-to-switch start true, while the other flags start false.
         */
        public boolean isAutoPlayNextEnabled = true;
        public boolean isTrackPlayerError = false;
        public String appLanguageIso;
        public List<TextTrack> subtitles;
        public boolean shouldPlayOffline;
        public boolean isAudioOnly;
        public boolean isLive;
        public boolean hasControls = true;
        /**
         * Starts at full volume, 1.0; setVolume stores whatever float it gets, with no clamping to
         * any range.
         */
        public float audioVolume = 1.0f;
        public boolean canMinimise = false;
        public boolean isCurrentPositionVisible = false;
        public boolean isNowPlayingVisible = true;
        public boolean isTitleOnFullscreenVisible = false;
        public boolean isDefaultSettingsViewEnabled = true;
        public boolean isTapToSwitchTimeLabelFormatEnabled = true;
        /**
         * Free-form key-value settings are kept as the caller's map references, not copies, so
         * later edits to those maps show up here.
         */
        public Map<String, Object> mux;
        public Map<String, Object> conviva;
        public Map<String, Object> beacon;
        public AdGlobalSettings adGlobalSettings;
        /**
         * Unlike the other ad providers, which use typed property objects, these settings are a
         * plain key-value map.
         */
        public Map<String, Object> imaDai;
        public AmtSsaiProperties amtSsai;
        public ActionToken actionToken;
        public LimitedSeekRange limitedSeekRange;
        /**
         * Defaults to false and changes only through setHasExternalOverlay.
         */
        public boolean hasExternalOverlay = false;
    }

    /**
     * Descriptive data for the item. Its theme field is a separate object from the top-level
     * SourceProperties theme.
     */
    public static class Metadata {
        public String id;
        public String title;
        public String secondaryTitle;
        public long startDate;
        public long endDate;
        public String channelLogoUrl;
        public String extension;
        public String previewUrl;
        public String thumbnailUrl;
        public WatermarkImage watermarkImage;
        public WatermarkLabel watermarkLabel;
        public List<Annotation> annotations;
        public Queue queue;
        public boolean hasClip;
        public List<SkipMarker> skipMarkers;
        public Theme theme;
    }

    public static class Translation {
        /**
         * Starts as an empty HashMap, so lookups work before any translations are set.
         * setTranslations swaps in the caller's map by reference, which can also make this null.
         */
        public Map<String, String> map = new HashMap<>();
    }

    /**
     * Every flag defaults to false, so a builder that never gets setButtonConfig shows none of
     * these buttons.
     */
    public static class ButtonConfig {
        public boolean showInfo;
        public boolean showFullScreen;
        public boolean showFavourite;
        public boolean showSettings;
        public boolean showZoom;
        public boolean showShare;
        public boolean showClose;
    }

    /**
     * Unset values stay at the Java defaults: 0 for the ints and null for the date-time format.
     */
    public static class Theme {
        public int accentColor;
        public int backgroundColor;
        public int loadingViewSize;
        public int fullScreenTimeBarMarginStart;
        public String dateTimeFormat;
    }

    /**
     * Each builder creates one instance of every group up front, and each setter changes it in
     * place and returns the builder for chaining. build() hands over those same instances, so a
     * builder should not be reused for a second item.
     */
    public static class Builder {
        private final Source source = new Source();
        private final Metadata metadata = new Metadata();
        private final Translation translation = new Translation();
        private final ButtonConfig buttonConfig = new ButtonConfig();
        private final Theme theme = new Theme();

        public Builder setUrl(String url) {
            source.url = url;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            source.mimeType = mimeType;
            return this;
        }

        public Builder setResumePosition(long resumePosition) {
            source.resumePosition = resumePosition;
            return this;
        }

        public Builder setShouldShowResumeOverlay(boolean shouldShowResumeOverlay) {
            source.shouldShowResumeOverlay = shouldShowResumeOverlay;
            return this;
        }

        public Builder setPreferredAudioLanguages(List<String> audioLanguages) {
            source.preferredAudioLanguages = audioLanguages;
            return this;
        }

        public Builder setPreferredTextLanguages(List<String> textLanguages) {
            source.preferredTextLanguages = textLanguages;
            return this;
        }

        public Builder setSubtitlesPolicy(SubtitlesPolicy subtitlesPolicy) {
            source.subtitlesPolicy = subtitlesPolicy;
            return this;
        }

        public Builder setBandwidthPolicy(BandwidthPolicy bandwidthPolicy) {
            source.bandwidthPolicy = bandwidthPolicy;
            return this;
        }

        public Builder setPlaybackQualityChangeAllowed(boolean canChangePlaybackQuality) {
            source.isPlaybackQualityChangeAllowed = canChangePlaybackQuality;
            return this;
        }

        /**
         * Zero or negative values are ignored, so the 30000 ms default or an earlier positive
         * value stays. For example, setSeekBackwardIntervalVod(0) leaves 30000, while 10000 sets a
         * 10-second step.
         */
        public Builder setSeekBackwardIntervalVod(long seekBackwardIntervalMs) {
            if (seekBackwardIntervalMs > 0) {
                source.seekBackwardIntervalMsVod = seekBackwardIntervalMs;
            }
            return this;
        }

        /**
         * Applies the same positive-only rule to the forward step for on-demand playback.
         */
        public Builder setSeekForwardIntervalVod(long seekForwardIntervalMs) {
            if (seekForwardIntervalMs > 0) {
                source.seekForwardIntervalMsVod = seekForwardIntervalMs;
            }
            return this;
        }

        /**
         * Applies the same positive-only rule, but to the backward step used for live playback.
         */
        public Builder setSeekBackwardIntervalLive(long seekBackwardIntervalMs) {
            if (seekBackwardIntervalMs > 0) {
                source.seekBackwardIntervalMsLive = seekBackwardIntervalMs;
            }
            return this;
        }

        /**
         * Applies the same positive-only rule to the live forward step; a value of -5000 leaves
         * the previous step in place.
         */
        public Builder setSeekForwardIntervalLive(long seekForwardIntervalMs) {
            if (seekForwardIntervalMs > 0) {
                source.seekForwardIntervalMsLive = seekForwardIntervalMs;
            }
            return this;
        }

        public Builder setAutoPlayNextEnabled(boolean isAutoPlayNextEnabled) {
            source.isAutoPlayNextEnabled = isAutoPlayNextEnabled;
            return this;
        }

        public Builder setTrackPlayerError(boolean isTrackPlayerError) {
            source.isTrackPlayerError = isTrackPlayerError;
            return this;
        }

        public Builder setAppLanguageIso(String appLanguageIso) {
            source.appLanguageIso = appLanguageIso;
            return this;
        }

        public Builder setSubtitles(List<TextTrack> subtitles) {
            source.subtitles = subtitles;
            return this;
        }

        public Builder setShouldPlayOffline(boolean shouldPlayOffline) {
            source.shouldPlayOffline = shouldPlayOffline;
            return this;
        }

        public Builder setIsAudioOnly(boolean isAudioOnly) {
            source.isAudioOnly = isAudioOnly;
            return this;
        }

        public Builder setIsLive(boolean isLive) {
            source.isLive = isLive;
            return this;
        }

        public Builder setHasControls(boolean hasControls) {
            source.hasControls = hasControls;
            return this;
        }

        public Builder setVolume(float audioVolume) {
            source.audioVolume = audioVolume;
            return this;
        }

        public Builder setCanMinimise(boolean canMinimise) {
            source.canMinimise = canMinimise;
            return this;
        }

        public Builder setCurrentPositionVisible(boolean isCurrentPositionVisible) {
            source.isCurrentPositionVisible = isCurrentPositionVisible;
            return this;
        }

        public Builder setNowPlayingVisible(boolean isNowPlayingVisible) {
            source.isNowPlayingVisible = isNowPlayingVisible;
            return this;
        }

        /**
         * Passing null here makes both hasImaCsai checks return false.
         */
        public Builder setImaCsai(ImaCsaiProperties imaCsai) {
            source.imaCsai = imaCsai;
            return this;
        }

        public Builder setImaDai(Map<String, Object> imaDai) {
            source.imaDai = imaDai;
            return this;
        }

        public Builder setYoSsai(YoSsaiProperties yossai) {
            source.yossai = yossai;
            return this;
        }

        public Builder setAmtSsai(AmtSsaiProperties amtSsai) {
            source.amtSsai = amtSsai;
            return this;
        }

        public Builder setAdGlobalSettings(AdGlobalSettings adGlobalSettings) {
            source.adGlobalSettings = adGlobalSettings;
            return this;
        }

        public Builder setMux(Map<String, Object> mux) {
            source.mux = mux;
            return this;
        }

        public Builder setConviva(Map<String, Object> conviva) {
            source.conviva = conviva;
            return this;
        }

        public Builder setBeacon(Map<String, Object> beacon) {
            source.beacon = beacon;
            return this;
        }

        public Builder setActionToken(ActionToken actionToken) {
            source.actionToken = actionToken;
            return this;
        }

        public Builder setLimitedSeekRange(LimitedSeekRange limitedSeekRange) {
            source.limitedSeekRange = limitedSeekRange;
            return this;
        }

        public Builder setTitleOnFullscreenVisible(boolean isTitleOnFullscreenVisible) {
            source.isTitleOnFullscreenVisible = isTitleOnFullscreenVisible;
            return this;
        }

        public Builder setDefaultSettingsViewEnabled(boolean isDefaultSettingsViewEnabled) {
            source.isDefaultSettingsViewEnabled = isDefaultSettingsViewEnabled;
            return this;
        }

        public Builder setTapToSwitchTimeLabelFormatEnabled(boolean isTapToSwitchTimeLabelFormatEnabled) {
            source.isTapToSwitchTimeLabelFormatEnabled = isTapToSwitchTimeLabelFormatEnabled;
            return this;
        }

        public Builder setHasExternalOverlay(boolean hasExternalOverlay) {
            source.hasExternalOverlay = hasExternalOverlay;
            return this;
        }

        public Builder setId(String id) {
            metadata.id = id;
            return this;
        }

        public Builder setTitle(String title) {
            metadata.title = title;
            return this;
        }

        public Builder setSecondaryTitle(String secondaryTitle) {
            metadata.secondaryTitle = secondaryTitle;
            return this;
        }

        public Builder setStartDate(long startDate) {
            metadata.startDate = startDate;
            return this;
        }

        public Builder setEndDate(long endDate) {
            metadata.endDate = endDate;
            return this;
        }

        public Builder setChannelLogoUrl(String channelLogoUrl) {
            metadata.channelLogoUrl = channelLogoUrl;
            return this;
        }

        public Builder setExtension(String extension) {
            metadata.extension = extension;
            return this;
        }

        public Builder setPreviewUrl(String previewUrl) {
            metadata.previewUrl = previewUrl;
            return this;
        }

        public Builder setThumbnailUrl(String thumbnailUrl) {
            metadata.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public Builder setWatermarkImage(WatermarkImage watermarkImage) {
            metadata.watermarkImage = watermarkImage;
            return this;
        }

        public Builder setWatermarkLabel(WatermarkLabel watermarkLabel) {
            metadata.watermarkLabel = watermarkLabel;
            return this;
        }

        public Builder setAnnotations(List<Annotation> annotations) {
            metadata.annotations = annotations;
            return this;
        }

        /**
         * Stored in the metadata field named queue, not under the setter's own name.
         */
        public Builder setPlaylist(Queue playlist) {
            metadata.queue = playlist;
            return this;
        }

        public Builder setHasClip(boolean hasClip) {
            metadata.hasClip = hasClip;
            return this;
        }

        public Builder setSkipMarkerList(List<SkipMarker> skipMarkerList) {
            metadata.skipMarkers = skipMarkerList;
            return this;
        }

        /**
         * Replaces the whole map rather than merging into it, so keys from an earlier call are
         * lost.
         */
        public Builder setTranslations(Map<String, String> translations) {
            this.translation.map = translations;
            return this;
        }

        /**
         * Copies the seven flags one by one instead of keeping the caller's object, so later
         * changes to that object do not reach this builder. A null argument throws
         * NullPointerException.
         */
        public Builder setButtonConfig(ButtonConfig buttonConfig) {
            this.buttonConfig.showInfo = buttonConfig.showInfo;
            this.buttonConfig.showFullScreen = buttonConfig.showFullScreen;
            this.buttonConfig.showFavourite = buttonConfig.showFavourite;
            this.buttonConfig.showSettings = buttonConfig.showSettings;
            this.buttonConfig.showZoom = buttonConfig.showZoom;
            this.buttonConfig.showShare = buttonConfig.showShare;
            this.buttonConfig.showClose = buttonConfig.showClose;
            return this;
        }

        /**
         * Copies field by field like setButtonConfig, but a null theme resets every value, setting
         * the ints to 0 and dateTimeFormat to null. Only the top-level Theme is filled;
         * Metadata.theme is left untouched.
         */
        public Builder setTheme(Theme theme) {
            this.theme.accentColor = theme != null ? theme.accentColor : 0;
            this.theme.backgroundColor = theme != null ? theme.backgroundColor : 0;
            this.theme.loadingViewSize = theme != null ? theme.loadingViewSize : 0;
            this.theme.fullScreenTimeBarMarginStart = theme != null ? theme.fullScreenTimeBarMarginStart : 0;
            this.theme.dateTimeFormat = theme != null ? theme.dateTimeFormat : null;
            return this;
        }

        /**
         * Returns a wrapper around the builder's own group instances. Calling build() again, or
         * any setter afterwards, changes objects that were already returned.
         */
        public SourceProperties build() {
            return new SourceProperties(source, metadata, translation, buttonConfig, theme);
        }
    }
}

/*
 * Holds the ad presentation options and the flags for the ad SDKs as immutable public fields. The
 * constructor is package-private, so code outside this package creates instances through the
 * nested Builder. The Builder collects values through chained setters, and build() works out the
 * countdown formatters before passing everything to the constructor. The constructor then replaces
 * null formatters, seek-bar scope and labels with defaults, and turns the Brightline flag off when
 * no config id is given. equals, hashCode and toString all cover the same fourteen fields, so two
 * settings built from the same inputs compare equal.
 */
package com.alletec.doris.common.ad;

import android.text.TextUtils;

import com.alletec.doris.common.ad.format.AdCountDownTimeFormatters;
import com.alletec.doris.common.ad.format.AdSeekBarScope;
import com.alletec.doris.common.ad.pal.PalSdkData;
import com.alletec.doris.common.ad.ui.AdLabels;

import java.util.Objects;

public class AdGlobalSettings {

    /** Default ad color */
    public static final int DEFAULT_AD_COLOR = 0xB2FFFF00;
    /** Color of the unplayed part */
    public static final int UNPLAYED_COLOR = 0x33FFFFFF; // 20% White transparent

    public final boolean hideAdUiElements;
    public final int adColor;
    public final AdCountDownTimeFormatters adCountDownTimeFormatters;
    public final AdSeekBarScope adSeekBarScope;
    public final boolean isWhyThisAdIconEnabled;
    public final boolean isOmSdkEnabled;
    public final boolean isLoopPauseAdsEnabled;
    public final boolean isPauseAdsEnabled;
    public final String brightlineConfigId;
    /**
     * True only when the Builder flag was set and brightlineConfigId is non-empty. For example,
     * flag true with id "" or null gives false here, even though the id itself is still stored in
     * brightlineConfigId.
     */
    public final boolean isBrightlineSdkEnabled;
    public final boolean isInfillionSdkEnabled;
    /**
     * Stored as given and may be null, because no default is put in its place; adLanguage behaves
     * the same way.
     */
    public final PalSdkData palSdkData;
    public final String adLanguage;

    /**
     * Never null after construction, because a missing value is replaced with a fresh AdLabels.
     */
    public final AdLabels adLabels;

    AdGlobalSettings(final boolean hideAdUiElements,
                     final int adColor,
                     final AdCountDownTimeFormatters adCountDownTimeFormatters,
                     final AdSeekBarScope adSeekBarScope,
                     final boolean isWhyThisAdIconEnabled,
                     final boolean isOmSdkEnabled,
                     final boolean isLoopPauseAdsEnabled,
                     final boolean isPauseAdsEnabled,
                     final boolean isBrightlineSdkEnabled,
                     final String brightlineConfigId,
                     final boolean isInfillionSdkEnabled,
                     final PalSdkData palSdkData,
                     final String adLanguage,
                     final AdLabels adLabels) {
        this.hideAdUiElements = hideAdUiElements;
        this.adColor = adColor;
        // The Builder always supplies non-null formatters, so this fallback only takes effect when
        // code in this package calls the constructor directly with null.
        this.adCountDownTimeFormatters = adCountDownTimeFormatters == null ? AdCountDownTimeFormatters.DEFAULT : adCountDownTimeFormatters;
        // The Builder starts at OFF, but setAdSeekBarScope(null) passes null through, and that
        // null ends up as OFF here.
        this.adSeekBarScope = adSeekBarScope == null ? AdSeekBarScope.OFF : adSeekBarScope;
        this.isWhyThisAdIconEnabled = isWhyThisAdIconEnabled;
        this.isOmSdkEnabled = isOmSdkEnabled;
        this.isLoopPauseAdsEnabled = isLoopPauseAdsEnabled;
        this.isPauseAdsEnabled = isPauseAdsEnabled;
        this.brightlineConfigId = brightlineConfigId;
        // TextUtils.isEmpty treats both null and "" as empty, so either one disables the
        // Brightline flag.
        this.isBrightlineSdkEnabled = isBrightlineSdkEnabled && !TextUtils.isEmpty(brightlineConfigId);
        this.isInfillionSdkEnabled = isInfillionSdkEnabled;
        this.palSdkData = palSdkData;
        this.adLanguage = adLanguage;
        // Each instance built without labels gets its own new AdLabels, so equals on those
        // instances depends on how AdLabels compares.
        this.adLabels = adLabels == null ? new AdLabels() : adLabels;
    }

    public static class Builder {
        private boolean hideAdUiElements;
        /**
         * Starts at DEFAULT_AD_COLOR, so build() without setAdColor still gives the default
         * colour, while every boolean starts false.
         */
        private int adColor = DEFAULT_AD_COLOR;
        private AdCountDownTimeFormatters adCountDownTimeFormatters;
        private AdSeekBarScope adSeekBarScope = AdSeekBarScope.OFF;
        /**
         * The six pattern fields are read only by the formatter resolution in build() and are
         * never copied into the settings themselves.
         */
        private String adCountDownDurationPattern;
        private String adCountDownTimePattern;
        private String adCountDownRemainingPattern;
        private String adCountDownBreakDurationPattern;
        private String adCountDownBreakTimePattern;
        private String adCountDownBreakRemainingPattern;
        private boolean isWhyThisAdIconEnabled;
        private boolean isOmSdkEnabled;
        private boolean isLoopPauseAdsEnabled;
        private boolean isPauseAdsEnabled;
        private boolean isBrightlineSdkEnabled;
        private String brightlineConfigId;
        private boolean isInfillionSdkEnabled;
        private PalSdkData palSdkData;
        private String adLanguage;
        private AdLabels adLabels;

        public Builder setHideAdUiElements(final boolean hideAdUiElements) {
            this.hideAdUiElements = hideAdUiElements;
            return this;
        }

        public Builder setAdColor(final int adColor) {
            this.adColor = adColor;
            return this;
        }

        public Builder setAdSeekBarScope(final AdSeekBarScope adSeekBarScope) {
            this.adSeekBarScope = adSeekBarScope;
            return this;
        }

        /**
         * Explicit formatters take priority over any patterns set through setAdCountDownPatterns,
         * whatever order the two setters are called in.
         */
        public Builder setAdCountDownTimeFormatters(final AdCountDownTimeFormatters adCountDownTimeFormatters) {
            this.adCountDownTimeFormatters = adCountDownTimeFormatters;
            return this;
        }

        /**
         * Any argument may be null. If at least one of the six is non-null, all six, nulls
         * included, go to AdCountDownTimeFormatters.from.
         */
        public Builder setAdCountDownPatterns(final String adCountDownDurationPattern,
                                              final String adCountDownTimePattern,
                                              final String adCountDownRemainingPattern,
                                              final String adCountDownBreakDurationPattern,
                                              final String adCountDownBreakTimePattern,
                                              final String adCountDownBreakRemainingPattern) {
            this.adCountDownDurationPattern = adCountDownDurationPattern;
            this.adCountDownTimePattern = adCountDownTimePattern;
            this.adCountDownRemainingPattern = adCountDownRemainingPattern;
            this.adCountDownBreakDurationPattern = adCountDownBreakDurationPattern;
            this.adCountDownBreakTimePattern = adCountDownBreakTimePattern;
            this.adCountDownBreakRemainingPattern = adCountDownBreakRemainingPattern;
            return this;
        }

        public Builder setWhyThisAdIconEnabled(final boolean isWhyThisAdIconEnabled) {
            this.isWhyThisAdIconEnabled = isWhyThisAdIconEnabled;
            return this;
        }

        public Builder setOmSdkEnabled(final boolean isOmSdkEnabled) {
            this.isOmSdkEnabled = isOmSdkEnabled;
            return this;
        }

        public Builder setLoopPauseAdsEnabled(final boolean isLoopPauseAdsEnabled) {
            this.isLoopPauseAdsEnabled = isLoopPauseAdsEnabled;
            return this;
        }

        public Builder setPauseAdsEnabled(final boolean isPauseAdsEnabled) {
            this.isPauseAdsEnabled = isPauseAdsEnabled;
            return this;
        }

        public Builder setBrightlineSdkEnabled(final boolean isBrightlineEnabled) {
            this.isBrightlineSdkEnabled = isBrightlineEnabled;
            return this;
        }

        public Builder setBrightlineConfigId(final String brightlineConfigId) {
            this.brightlineConfigId = brightlineConfigId;
            return this;
        }

        public Builder setInfillionSdkEnabled(final boolean isInfillionEnabled) {
            this.isInfillionSdkEnabled = isInfillionEnabled;
            return this;
        }

        public Builder setPalSdkData(final PalSdkData palSdkData) {
            this.palSdkData = palSdkData;
            return this;
        }

        public Builder setAdLanguage(final String adLanguage) {
            this.adLanguage = adLanguage;
            return this;
        }

        public Builder setAdLabels(final AdLabels adLabels) {
            this.adLabels = adLabels;
            return this;
        }

        /**
         * Returns true as soon as any one of the six patterns is non-null; if all six are null,
         * resolution falls back to the default formatters.
         */
        private boolean hasAdCountDownPatterns() {
            return adCountDownDurationPattern != null
                    || adCountDownTimePattern != null
                    || adCountDownRemainingPattern != null
                    || adCountDownBreakDurationPattern != null
                    || adCountDownBreakTimePattern != null
                    || adCountDownBreakRemainingPattern != null;
        }

        /**
         * Picks formatters in a fixed order of priority. For example, with no formatters set and
         * only the time pattern given, the second check fails and the third branch builds
         * formatters from the patterns. With nothing set at all, DEFAULT is returned.
         */
        private AdCountDownTimeFormatters resolveAdCountDownTimeFormatters() {
            if (adCountDownTimeFormatters != null) {
                return adCountDownTimeFormatters;
            } else if (!hasAdCountDownPatterns()) {
                return AdCountDownTimeFormatters.DEFAULT;
            } else {
                return AdCountDownTimeFormatters.from(
                        adCountDownDurationPattern,
                        adCountDownTimePattern,
                        adCountDownRemainingPattern,
                        adCountDownBreakDurationPattern,
                        adCountDownBreakTimePattern,
                        adCountDownBreakRemainingPattern
                );
            }
        }

        /**
         * Does not reset the Builder, so it can be called several times. Each call builds a new
         * instance from the current builder state, and the formatters are worked out at that
         * moment, so later setter calls only affect later builds.
         */
        public AdGlobalSettings build() {
            return new AdGlobalSettings(
                    hideAdUiElements,
                    adColor,
                    resolveAdCountDownTimeFormatters(),
                    adSeekBarScope,
                    isWhyThisAdIconEnabled,
                    isOmSdkEnabled,
                    isLoopPauseAdsEnabled,
                    isPauseAdsEnabled,
                    isBrightlineSdkEnabled,
                    brightlineConfigId,
                    isInfillionSdkEnabled,
                    palSdkData,
                    adLanguage,
                    adLabels
            );
        }
    }

    /**
     * Requires the exact same runtime class, so an instance of a subclass never equals an instance
     * of this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final AdGlobalSettings adGlobalSettings = (AdGlobalSettings) o;
        // Compares the Brightline flag after it has been gated on the config id. For example, flag
        // true with an empty id and flag false with the same empty id both store false, so those
        // two settings are equal.
        return hideAdUiElements == adGlobalSettings.hideAdUiElements
                && adColor == adGlobalSettings.adColor
                && isWhyThisAdIconEnabled == adGlobalSettings.isWhyThisAdIconEnabled
                && isOmSdkEnabled == adGlobalSettings.isOmSdkEnabled
                && isLoopPauseAdsEnabled == adGlobalSettings.isLoopPauseAdsEnabled
                && isPauseAdsEnabled == adGlobalSettings.isPauseAdsEnabled
                && isBrightlineSdkEnabled == adGlobalSettings.isBrightlineSdkEnabled
                && Objects.equals(brightlineConfigId, adGlobalSettings.brightlineConfigId)
                && isInfillionSdkEnabled == adGlobalSettings.isInfillionSdkEnabled
                && Objects.equals(adCountDownTimeFormatters, adGlobalSettings.adCountDownTimeFormatters)
                && adSeekBarScope == adGlobalSettings.adSeekBarScope
                && Objects.equals(palSdkData, adGlobalSettings.palSdkData)
                && Objects.equals(adLanguage, adGlobalSettings.adLanguage)
                && Objects.equals(adLabels, adGlobalSettings.adLabels);
    }

    @Override
    public int hashCode() {
        // Hashes the same fourteen fields that equals compares, which keeps equal objects at equal
        // hash codes; any field added to one method must be added to the other.
        return Objects.hash(
                hideAdUiElements,
                adColor,
                adCountDownTimeFormatters,
                adSeekBarScope,
                isWhyThisAdIconEnabled,
                isOmSdkEnabled,
                isLoopPauseAdsEnabled,
                isPauseAdsEnabled,
                isBrightlineSdkEnabled,
                brightlineConfigId,
                isInfillionSdkEnabled,
                palSdkData,
                adLanguage,
                adLabels
        );
    }

    @Override
    public String toString() {
        // adColor appears as a signed decimal int here, because int concatenation does not print
        // hex.
        return "AdGlobalSettings{" +
                "hideAdUiElements=" + hideAdUiElements +
                ", adColor=" + adColor +
                ", adCountDownTimeFormatters=" + adCountDownTimeFormatters +
                ", adSeekBarScope=" + adSeekBarScope +
                ", isWhyThisAdIconEnabled=" + isWhyThisAdIconEnabled +
                ", isOmSdkEnabled=" + isOmSdkEnabled +
                ", isLoopPauseAdsEnabled=" + isLoopPauseAdsEnabled +
                ", isPauseAdsEnabled=" + isPauseAdsEnabled +
                ", isBrightlineSdkEnabled=" + isBrightlineSdkEnabled +
                ", brightlineConfigId=" + brightlineConfigId +
                ", isInfillionSdkEnabled=" + isInfillionSdkEnabled +
                ", palSdkData=" + palSdkData +
                ", adLanguage=" + adLanguage +
                ", adLabels=" + adLabels +
                '}';
    }
}

/*
 * Holds the inputs of a PAL nonce request, set only through Builder, whose build hands itself to
 * the private constructor that copies each field. Builder starts from fixed defaults, so a field
 * never set keeps that default; no value is checked. equals and hashCode compare the api framework
 * array by content and the rest field by field, so two instances built with the same settings are
 * equal and hash alike.
 */
package com.alletec.doris.common.ad.pal;

import java.util.Arrays;
import java.util.Objects;

/** What the PAL nonce request is told about the player and the ad request. Built by Builder. */
public class PalSdkData {
    /**
     * Never null here: Builder starts it as an empty array and its setter turns null into an empty
     * array.
     */
    public final int[] supportedApiFrameworks;
    public final String descriptionUrl;
    public final boolean iconsSupported;
    public final String omidPartnerName;
    public final String omidPartnerVersion;
    public final String playerType;
    public final String playerVersion;
    public final String ppid;
    public final String sessionId;
    /**
     * The only flag that defaults to true in Builder; iconsSupported, willAdPlayMuted and
     * continuousPlayback default to false.
     */
    public final boolean willAdAutoPlay;
    public final boolean willAdPlayMuted;
    public final boolean continuousPlayback;
    public final int videoPlayerHeight;
    public final int videoPlayerWidth;
    public final int nonceLengthLimit;

    /**
     * Reads the builder's current values; the array reference is shared, not copied, so changing
     * the array passed to setSupportedApiFrameworks later changes what this object holds.
     */
    private PalSdkData(Builder b) {
        supportedApiFrameworks = b.supportedApiFrameworks;
        descriptionUrl = b.descriptionUrl;
        iconsSupported = b.iconsSupported;
        omidPartnerName = b.omidPartnerName;
        omidPartnerVersion = b.omidPartnerVersion;
        playerType = b.playerType;
        playerVersion = b.playerVersion;
        ppid = b.ppid;
        sessionId = b.sessionId;
        willAdAutoPlay = b.willAdAutoPlay;
        willAdPlayMuted = b.willAdPlayMuted;
        continuousPlayback = b.continuousPlayback;
        videoPlayerHeight = b.videoPlayerHeight;
        videoPlayerWidth = b.videoPlayerWidth;
        nonceLengthLimit = b.nonceLengthLimit;
    }

    /**
     * Every setter returns the builder for chaining; unset strings stay null and unset sizes and
     * the nonce length limit stay 0.
     */
    public static class Builder {
        private int[] supportedApiFrameworks = new int[0];
        private String descriptionUrl;
        private boolean iconsSupported;
        private String omidPartnerName;
        private String omidPartnerVersion;
        private String playerType;
        private String playerVersion;
        private String ppid;
        private String sessionId;
        private boolean willAdAutoPlay = true;
        private boolean willAdPlayMuted;
        private boolean continuousPlayback;
        private int videoPlayerHeight;
        private int videoPlayerWidth;
        private int nonceLengthLimit;

        /**
         * Null becomes an empty array, which keeps the built field non-null for equals, hashCode
         * and readers.
         */
        public Builder setSupportedApiFrameworks(int[] v) { supportedApiFrameworks = v == null ? new int[0] : v; return this; }
        public Builder setDescriptionUrl(String v) { descriptionUrl = v; return this; }
        public Builder setIconsSupported(boolean v) { iconsSupported = v; return this; }
        public Builder setOmidPartnerName(String v) { omidPartnerName = v; return this; }
        public Builder setOmidPartnerVersion(String v) { omidPartnerVersion = v; return this; }
        public Builder setPlayerType(String v) { playerType = v; return this; }
        public Builder setPlayerVersion(String v) { playerVersion = v; return this; }
        public Builder setPpid(String v) { ppid = v; return this; }
        public Builder setSessionId(String v) { sessionId = v; return this; }
        public Builder setWillAdAutoPlay(boolean v) { willAdAutoPlay = v; return this; }
        public Builder setWillAdPlayMuted(boolean v) { willAdPlayMuted = v; return this; }
        public Builder setContinuousPlayback(boolean v) { continuousPlayback = v; return this; }
        public Builder setVideoPlayerHeight(int v) { videoPlayerHeight = v; return this; }
        public Builder setVideoPlayerWidth(int v) { videoPlayerWidth = v; return this; }
        public Builder setNonceLengthLimit(int v) { nonceLengthLimit = v; return this; }

        /**
         * Each call makes a new instance from the settings at that moment, so one builder can be
         * changed and built again without touching earlier results, apart from a shared array.
         */
        public PalSdkData build() {
            return new PalSdkData(this);
        }
    }

    /**
     * instanceof rather than a class check, so a subclass instance can equal a PalSdkData; strings
     * are compared null-safely through Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PalSdkData)) return false;
        PalSdkData that = (PalSdkData) o;
        // Arrays.equals compares the frameworks element by element; plain == would only match the
        // very same array.
        return iconsSupported == that.iconsSupported && willAdAutoPlay == that.willAdAutoPlay
                && willAdPlayMuted == that.willAdPlayMuted && continuousPlayback == that.continuousPlayback
                && videoPlayerHeight == that.videoPlayerHeight && videoPlayerWidth == that.videoPlayerWidth
                && nonceLengthLimit == that.nonceLengthLimit
                && Arrays.equals(supportedApiFrameworks, that.supportedApiFrameworks)
                && Objects.equals(descriptionUrl, that.descriptionUrl)
                && Objects.equals(omidPartnerName, that.omidPartnerName)
                && Objects.equals(omidPartnerVersion, that.omidPartnerVersion)
                && Objects.equals(playerType, that.playerType) && Objects.equals(playerVersion, that.playerVersion)
                && Objects.equals(ppid, that.ppid) && Objects.equals(sessionId, that.sessionId);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the array by content, keeping hashCode in step with the
        // Arrays.equals check in equals.
        return Objects.hash(Arrays.hashCode(supportedApiFrameworks), descriptionUrl, iconsSupported, omidPartnerName,
                omidPartnerVersion, playerType, playerVersion, ppid, sessionId, willAdAutoPlay, willAdPlayMuted,
                continuousPlayback, videoPlayerHeight, videoPlayerWidth, nonceLengthLimit);
    }

    @Override
    public String toString() {
        // Shows only five of the string fields; the array, the flags, the sizes and the OMID
        // partner fields are left out.
        return "PalSdkData{descriptionUrl=" + descriptionUrl + ", playerType=" + playerType + ", playerVersion="
                + playerVersion + ", ppid=" + ppid + ", sessionId=" + sessionId + "}";
    }
}

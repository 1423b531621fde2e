package com.alletec.doris.common.ad.sdk;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/** The ad state of one playback: its breaks, and the break and ad playing now. */
public class AdvertSession {

    /** The ad playing now, its break and where it sits in the break. */
    public static class AdvertInfo {
        public final int adIndexInBreak;
        public final int adCountInBreak;
        public final AdvertBreakClip advert;
        public final AdvertBreak adBreak;

        public AdvertInfo(int adIndexInBreak, int adCountInBreak, AdvertBreakClip advert, AdvertBreak adBreak) {
            this.adIndexInBreak = adIndexInBreak;
            this.adCountInBreak = adCountInBreak;
            this.advert = advert;
            this.adBreak = adBreak;
        }
    }

    public boolean isLive;
    @Nullable private String sessionId;
    private AdvertBreak[] advertBreaks = new AdvertBreak[0];
    @Nullable private AdvertBreak currentBreak;
    @Nullable private AdvertBreakClip currentAdvert;
    private List<AdvertNonLinearClip> nonLinearAdverts = Collections.emptyList();

    public AdvertSession(boolean isLive) {
        this.isLive = isLive;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(@Nullable String sessionId) {
        this.sessionId = sessionId;
    }

    public AdvertBreak[] getAdvertBreaks() {
        return advertBreaks;
    }

    public void setAdvertBreaks(AdvertBreak[] advertBreaks) {
        this.advertBreaks = advertBreaks == null ? new AdvertBreak[0] : advertBreaks;
    }

    @Nullable
    public AdvertBreak getCurrentBreak() {
        return currentBreak;
    }

    @Nullable
    public AdvertBreakClip getCurrentAdvert() {
        return currentAdvert;
    }

    public void setCurrent(@Nullable AdvertBreakClip advert, @Nullable AdvertBreak adBreak) {
        this.currentAdvert = advert;
        this.currentBreak = adBreak;
    }

    public List<AdvertNonLinearClip> getNonLinearAdverts() {
        return nonLinearAdverts;
    }

    public void setNonLinearAdverts(List<AdvertNonLinearClip> nonLinearAdverts) {
        this.nonLinearAdverts = nonLinearAdverts == null ? Collections.emptyList() : nonLinearAdverts;
    }

    /** The ad playing now, or null outside an ad. */
    @Nullable
    public AdvertInfo getCurrentAdInfo() {
        if (currentAdvert == null || currentBreak == null) {
            return null;
        }
        AdvertBreakClip[] adverts = currentBreak.adverts;
        for (int i = 0; i < adverts.length; i++) {
            if (adverts[i] == currentAdvert) {
                return new AdvertInfo(i, adverts.length, currentAdvert, currentBreak);
            }
        }
        return null;
    }

    /** The index of the break that holds the playhead, or -1. */
    public int getBreakIndex(long playheadMs, AdvertBreak[] breaks) {
        for (int i = 0; i < breaks.length; i++) {
            AdvertBreak adBreak = breaks[i];
            if (adBreak != null && playheadMs >= adBreak.startMs && playheadMs < adBreak.startMs + adBreak.durationMs) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The playhead position of a seek bar position. The breaks sit on the stream's own timeline,
     * ads included, and the seek bar shows that timeline, so the two are the same.
     */
    public long scaleSeekbarToPlayheadMs(long seekbarMs) {
        return seekbarMs;
    }

    /** The timeline position of a playhead position; see scaleSeekbarToPlayheadMs. */
    public long scalePlayheadToTimelineMs(long playheadMs) {
        return playheadMs;
    }
}

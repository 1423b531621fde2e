package com.alletec.doris.common.ad.sdk;

/** An ad break on the timeline and the ads in it. */
public class AdvertBreak {
    public long startMs;
    public long durationMs;
    public AdvertBreakClip[] adverts;
    private boolean active = true;

    public AdvertBreak(long startMs, long durationMs, AdvertBreakClip[] adverts) {
        this.startMs = startMs;
        this.durationMs = durationMs;
        this.adverts = adverts;
    }

    /** The summed duration of the ads before index upToIndex (exclusive). */
    public long getTotalAdDurationMs(int upToIndex) {
        long total = 0;
        for (int i = 0; i < Math.min(upToIndex, adverts.length); i++) {
            if (adverts[i] != null) {
                total += adverts[i].durationMs;
            }
        }
        return total;
    }

    /** An inactive break has been watched and is not played again. */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}

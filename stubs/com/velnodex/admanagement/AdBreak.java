// Stand-in for the velnodex SSAI SDK's AdBreak: a VMAP ad break placed on the session timeline
// (start and duration in ms) holding its adverts back to back.
package com.velnodex.admanagement;

import java.util.Collections;
import java.util.List;

public class AdBreak {

    public enum BreakType {
        LINEAR, NONLINEAR, DISPLAY
    }

    private final String identifier;
    private final String position;
    private final BreakType breakType;
    private final long start;
    private final long duration;
    private final List<Advert> adverts;
    private volatile boolean active = true;

    AdBreak(String identifier, String position, BreakType breakType, long start, List<Advert> adverts) {
        this.identifier = identifier;
        this.position = position;
        this.breakType = breakType;
        this.start = start;
        this.adverts = adverts;
        long offset = start;
        for (Advert advert : adverts) {
            advert.adBreak = this;
            advert.start = offset;
            offset += advert.getDuration();
        }
        this.duration = offset - start;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** "preroll", "midroll" or "postroll". */
    public String getPosition() {
        return position;
    }

    BreakType getBreakType() {
        return breakType;
    }

    /** Start on the session timeline, in ms. */
    public long getStart() {
        return start;
    }

    /** Duration in ms. */
    public long getDuration() {
        return duration;
    }

    public List<Advert> getAdverts() {
        return Collections.unmodifiableList(adverts);
    }

    /** A break is active until it has been watched or is set inactive. */
    public boolean isActive() {
        return active;
    }

    public void setInactive() {
        active = false;
    }

    boolean contains(long playhead) {
        return playhead >= start && playhead < start + duration;
    }

    Advert advertAt(long playhead) {
        for (Advert advert : adverts) {
            if (playhead >= advert.getStart() && playhead < advert.getEnd()) {
                return advert;
            }
        }
        return null;
    }
}

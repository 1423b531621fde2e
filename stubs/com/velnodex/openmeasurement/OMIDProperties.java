// Stand-in for the velnodex SDK's OMIDProperties (its OM adapter's settings): the player volume
// reported when an advert starts.
package com.velnodex.openmeasurement;

public class OMIDProperties {
    private final float playerVolume;

    /** @param playerVolume 0 (muted) to 1 (full). */
    public OMIDProperties(float playerVolume) {
        this.playerVolume = playerVolume;
    }

    public float getPlayerVolume() {
        return playerVolume;
    }
}

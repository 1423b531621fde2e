package com.alletec.doris;

/**
 * Common constants for the Doris library
 */
public final class Constants {

    private Constants() { }

    public static final int LOAD_CONTROL_BUFFER_MS = 60_000; // This affects how much to buffer in memory ahead before it has to get
    // more data from the network.
    public static final int LOAD_CONTROL_START_BUFFER_MS = 2_000;
    public static final int LOAD_CONTROL_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 2_000;

    public static final int MIN_DURATION_FOR_QUALITY_INCREASE_MS = 25_000;
    public static final int MAX_DURATION_FOR_QUALITY_DECREASE_MS = 50_000;
    public static final int MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS = 25_000;
    public static final float BANDWIDTH_FRACTION = 0.7f;

    public static final boolean DEFAULT_PLAY_WHEN_READY = true;

    /**
     * Checks that the provided timestamp is a valid value.
     * To be valid, the timestamp must be more than
     * ten days after the epoch.
     * @param timestamp a timestamp (milliseconds since epoch)
     * @return true if the timestamp is more than ten days after the epoch
     */
    public static boolean isValidTimeStamp(final long timestamp){
        // The product is computed in int: 10 × 86,400,000 = 864,000,000 ms, below
        // Integer.MAX_VALUE. A day count of 25 or more would overflow before the comparison widens
        // to long.
        return timestamp > 10 * 24 * 60 * 60 * 1000;
    }
}

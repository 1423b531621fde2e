/*
 * Stand-in for the media3 fork's androidx.media3.common.endeavor.LimitedSeekRange (upstream media3
 * has no such type). Written from its callers: a window [start, end] of a live stream that the
 * player may seek in; end C.TIME_UNSET means no upper bound. A bounded window is played as VOD, and
 * so is one asked to start playing at its start (seekToStart).
 */
package androidx.media3.common.endeavor;

import androidx.annotation.Nullable;
import androidx.media3.common.C;

import java.io.Serializable;

public final class LimitedSeekRange implements Serializable {

    /** A position on the player's timeline, as scaleSeekbarToTimelineMs returns it. */
    public static final class Position {
        private final long positionMs;

        Position(long positionMs) {
            this.positionMs = positionMs;
        }

        public long getPositionMs() {
            return positionMs;
        }
    }

    private final long originalStartTimeMs;
    private final long originalEndTimeMs;

    private final boolean seekToStart;

    private LimitedSeekRange(long startTimeMs, long endTimeMs, boolean seekToStart) {
        this.originalStartTimeMs = startTimeMs;
        this.originalEndTimeMs = endTimeMs;
        this.seekToStart = seekToStart;
    }

    public static LimitedSeekRange create(long startTimeMs, long endTimeMs) {
        return new LimitedSeekRange(startTimeMs, endTimeMs, false);
    }

    public static LimitedSeekRange from(long startTimeMs, long endTimeMs, boolean seekToStart) {
        return new LimitedSeekRange(startTimeMs, endTimeMs, seekToStart);
    }

    public long getStartTimeMs() {
        return originalStartTimeMs;
    }

    public long getOriginalStartTimeMs() {
        return originalStartTimeMs;
    }

    public long getOriginalEndTimeMs() {
        return originalEndTimeMs;
    }

    /** A range with an end is a finished part of a live stream, played as VOD (from its start). */
    public static boolean isUseLiveAsVod(@Nullable LimitedSeekRange range) {
        return range != null && (range.originalEndTimeMs != C.TIME_UNSET || range.seekToStart);
    }

    /**
     * The seek bar shows positions from the range start, and the player's timeline starts there
     * too, so a seek bar position maps to the same timeline position.
     */
    public static Position scaleSeekbarToTimelineMs(long positionMs, @Nullable LimitedSeekRange range) {
        return new Position(positionMs);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LimitedSeekRange
                && ((LimitedSeekRange) o).originalStartTimeMs == originalStartTimeMs
                && ((LimitedSeekRange) o).originalEndTimeMs == originalEndTimeMs
                && ((LimitedSeekRange) o).seekToStart == seekToStart;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(originalStartTimeMs) * 31 + Long.hashCode(originalEndTimeMs);
    }
}

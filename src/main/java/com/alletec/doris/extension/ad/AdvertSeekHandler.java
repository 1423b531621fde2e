package com.alletec.doris.extension.ad;

import androidx.annotation.Nullable;
import androidx.media3.common.C;

import com.alletec.doris.ExoDoris;
import com.alletec.doris.common.ad.sdk.AdvertBreak;
import com.alletec.doris.common.ad.sdk.AdvertBreakClip;
import com.alletec.doris.common.ad.sdk.AdvertSession;

import java.util.Locale;

/**
 * Seeks over the ad breaks of a stream whose ads are stitched into it (server-side ads): a seek
 * past an unwatched break plays that break first and then snaps on to where the seek was going.
 * Positions are on the stream's timeline (ads included), where the session's breaks sit.
 */
public class AdvertSeekHandler {

    /** A stretch of the timeline that is one ad, or content between breaks. */
    public static class TimeFragment {
        public final long startTimeMs;
        public final long endTimeMs;
        public final boolean isAd;

        public TimeFragment(long startTimeMs, long endTimeMs, boolean isAd) {
            this.startTimeMs = startTimeMs;
            this.endTimeMs = endTimeMs;
            this.isAd = isAd;
        }
    }

    private final ExoDoris exoDoris;
    private AdvertSession session = new AdvertSession(false);
    private long pendingSnapSeekMs = C.TIME_UNSET;
    private long lastPositionMs = C.TIME_UNSET;
    private boolean paused;

    public AdvertSeekHandler(ExoDoris exoDoris) {
        this.exoDoris = exoDoris;
    }

    public AdvertSession getSession() {
        return session;
    }

    public void onSessionPrepared(AdvertSession session) {
        this.session = session;
        pendingSnapSeekMs = C.TIME_UNSET;
        lastPositionMs = C.TIME_UNSET;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** The timeline position the player reported; kept while playing. */
    public void onPositionChanged(long positionMs) {
        if (!paused) {
            lastPositionMs = positionMs;
        }
    }

    public long getCurrentPlayheadMs() {
        return session.scaleSeekbarToPlayheadMs(exoDoris.getExoPlayer().getCurrentPosition());
    }

    /** The player position to seek to for a playhead position. */
    public long getSeekPositionMs(long playheadMs) {
        return session.scalePlayheadToTimelineMs(playheadMs);
    }

    /** Where a seek resumes once the break it was sent to has played; C.TIME_UNSET for none. */
    public long getPendingSnapSeekMs() {
        return pendingSnapSeekMs;
    }

    /**
     * Resolves a seek from fromPlayheadMs (C.TIME_UNSET: the current playhead; -1: before the
     * start) to toPlayheadMs. When the seek passes the start of an unwatched break, the latest such
     * break is played first: its start is returned and, when the seek goes beyond the break,
     * toPlayheadMs is kept as the pending snap seek. Otherwise toPlayheadMs is returned.
     */
    public long setupSnapBackAds(long fromPlayheadMs, long toPlayheadMs) {
        long fromMs = fromPlayheadMs == C.TIME_UNSET ? getCurrentPlayheadMs() : fromPlayheadMs;
        pendingSnapSeekMs = C.TIME_UNSET;
        if (toPlayheadMs <= fromMs) {
            return toPlayheadMs;
        }
        AdvertBreak snapBreak = null;
        for (AdvertBreak adBreak : session.getAdvertBreaks()) {
            if (adBreak != null && adBreak.isActive()
                    && adBreak.startMs > fromMs && adBreak.startMs <= toPlayheadMs
                    && (snapBreak == null || adBreak.startMs > snapBreak.startMs)) {
                snapBreak = adBreak;
            }
        }
        if (snapBreak == null) {
            return toPlayheadMs;
        }
        if (toPlayheadMs >= snapBreak.startMs + snapBreak.durationMs) {
            pendingSnapSeekMs = toPlayheadMs;
        }
        return snapBreak.startMs;
    }

    /** A snap seek (snapSeek true) fulfils the pending snap seek. */
    public void onPlayerDidSeek(boolean snapSeek, long playheadMs) {
        if (snapSeek) {
            pendingSnapSeekMs = C.TIME_UNSET;
        }
        lastPositionMs = playheadMs;
    }

    /** Once the break a seek was sent to has played, the seek goes on to its target. */
    public void onAdvertBreakEnd() {
        if (pendingSnapSeekMs == C.TIME_UNSET) {
            return;
        }
        long targetMs = pendingSnapSeekMs;
        exoDoris.getExoPlayer().seekTo(getSeekPositionMs(targetMs));
        onPlayerDidSeek(true, targetMs);
    }

    /**
     * The ad that holds the playhead (its clip within its break, or the whole break when the
     * break has no clip there), or the content between the breaks around it.
     */
    public TimeFragment getTimeFragment(long playheadMs, AdvertBreak[] breaks) {
        long contentStartMs = 0;
        long contentEndMs = Long.MAX_VALUE;
        for (AdvertBreak adBreak : breaks) {
            if (adBreak == null) {
                continue;
            }
            long breakEndMs = adBreak.startMs + adBreak.durationMs;
            if (playheadMs >= adBreak.startMs && playheadMs < breakEndMs) {
                AdvertBreakClip clip = findClip(adBreak, playheadMs);
                if (clip == null) {
                    return new TimeFragment(adBreak.startMs, breakEndMs, true);
                }
                long clipStartMs = adBreak.startMs + clip.startInBreakMs;
                return new TimeFragment(clipStartMs, clipStartMs + clip.durationMs, true);
            }
            if (breakEndMs <= playheadMs) {
                contentStartMs = Math.max(contentStartMs, breakEndMs);
            } else {
                contentEndMs = Math.min(contentEndMs, adBreak.startMs);
            }
        }
        return new TimeFragment(contentStartMs, contentEndMs, false);
    }

    @Nullable
    private static AdvertBreakClip findClip(AdvertBreak adBreak, long playheadMs) {
        if (adBreak.adverts == null) {
            return null;
        }
        for (AdvertBreakClip clip : adBreak.adverts) {
            if (clip == null) {
                continue;
            }
            long clipStartMs = adBreak.startMs + clip.startInBreakMs;
            if (playheadMs >= clipStartMs && playheadMs < clipStartMs + clip.durationMs) {
                return clip;
            }
        }
        return null;
    }

    /**
     * The duration less a post-roll that has been watched (a break ending at the end of the stream
     * and no longer active), so the seek bar ends where the content does.
     */
    public long getPositionExcludeWatchedPostRoll(long durationMs) {
        if (durationMs == C.TIME_UNSET) {
            return durationMs;
        }
        for (AdvertBreak adBreak : session.getAdvertBreaks()) {
            if (adBreak != null && !adBreak.isActive() && adBreak.startMs < durationMs
                    && adBreak.startMs + adBreak.durationMs >= durationMs) {
                return adBreak.startMs;
            }
        }
        return durationMs;
    }

    /** The breaks and the positions, for logs. */
    public String getTimelineString() {
        StringBuilder builder = new StringBuilder("timeline[");
        AdvertBreak[] breaks = session.getAdvertBreaks();
        for (int i = 0; i < breaks.length; i++) {
            AdvertBreak adBreak = breaks[i];
            if (adBreak == null) {
                continue;
            }
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(String.format(Locale.US, "%s%.3f+%.3f", adBreak.isActive() ? "" : "~",
                    adBreak.startMs / 1000.0, adBreak.durationMs / 1000.0));
        }
        builder.append("], position ").append(lastPositionMs);
        builder.append(", pending snap ").append(pendingSnapSeekMs);
        return builder.toString();
    }
}

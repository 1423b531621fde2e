/*
 * Keeps the ad-session model held by the extension's session manager in step with IMA client-side
 * playback. When an ad starts or ends, it fills in or adds clip details. When a break ends, it
 * clears the current ad and break. When the timeline changes, it rebuilds the whole break array
 * from ExoPlayer's ad groups. Each path ends in sessionManager.onAnalyticUpdate with a current
 * clip, a current break and the break array. An ad start that arrives before a session manager
 * exists is parked and replayed by onSessionPrepared, so that method has to be called once the
 * manager is available.
 */
package com.alletec.doris.ext.imacsai;

import androidx.media3.common.C;
import androidx.media3.common.Timeline;

import com.alletec.doris.common.ad.sdk.AdvertBreak;
import com.alletec.doris.common.ad.sdk.AdvertBreakClip;
import com.alletec.doris.common.ad.sdk.AdvertBuilders;
import com.alletec.doris.common.ad.sdk.AdvertSession;
import com.alletec.doris.common.ad.sdk.AdvertSessionManager;
import com.alletec.doris.common.ad.util.AdUtil;
import com.alletec.doris.extension.AdvertExtension;
import com.alletec.doris.extension.ad.BaseAdapter;
import com.alletec.doris.utils.DateTimeUtils;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;

public class ImaCsaiSessionAdapter extends BaseAdapter {

    /**
     * Holds only the latest ad start seen while no session manager existed; an ad end in that
     * state discards it.
     */
    private AdEvent pendingAdStartEvent;

    public ImaCsaiSessionAdapter(AdvertExtension extension) {
        super(extension);
    }

    public void onSessionPrepared() {
        if (pendingAdStartEvent != null) {
            updateStateOnAdStartEnd(true, pendingAdStartEvent);
            pendingAdStartEvent = null;
        }
    }

    /**
     * Resolves the IMA ad to a clip of the player's current ad group and may rewrite that slot of
     * the session's break array in place. It then reports the clip, the break and the array, and
     * updates ad state.
     */
    public void updateStateOnAdStartEnd(boolean started, AdEvent adEvent) {
        AdvertSessionManager sessionManager = extension.getSessionManager();
        // With no manager, nothing can be updated; a start is kept for onSessionPrepared and an
        // end cancels a kept start.
        if (sessionManager == null) {
            if (started) {
                pendingAdStartEvent = adEvent;
            } else {
                pendingAdStartEvent = null;
            }
            return;
        }
        AdvertSession session = sessionManager.getSession();
        AdvertBreak advertBreak = null;
        AdvertBreak[] advertBreaks = session.getAdvertBreaks();
        Ad ad = (adEvent == null) ? null : adEvent.getAd();
        String adId = (ad == null) ? null : ad.getAdId();
        AdvertSession.AdvertInfo adInfo = session.getCurrentAdInfo();

        int adIndexInBreak;
        if (!started && adInfo != null) {
            // On ad end, step back from the session's current ad index
            adIndexInBreak = adInfo.adIndexInBreak - 1;
        } else {
            // Used on every start and whenever the session has no current ad info.
            adIndexInBreak = extension.getExoPlayer().getCurrentAdIndexInAdGroup();
        }
        AdvertBreakClip clip = null;
        if (ad != null) {
            // This one index both locates the break and selects the array slot written back below.
            int breakIndex = extension.getExoPlayer().getCurrentAdGroupIndex();
            advertBreak = AdUtil.getAdBreak(breakIndex, advertBreaks);
            clip = AdUtil.getBreakClip(adIndexInBreak, advertBreak);
            if (advertBreak != null) {
                AdvertBuilders.BreakClipBuilder clipBuilder = new AdvertBuilders.BreakClipBuilder(clip)
                        .setAdId(ad.getAdId())
                        .setSkipOffsetMs(DateTimeUtils.secToMs(ad.getSkipTimeOffset()))
                        .setSequence(ad.getAdPodInfo().getAdPosition());
                // A clip that is missing or has no duration is rebuilt from the IMA ad. It is
                // placed after the earlier ads' total duration, and the break's duration grows by
                // this ad's duration.
                if (clip == null || clip.durationMs < 1) {
                    long durationMs = DateTimeUtils.secToMs(ad.getDuration());
                    clipBuilder.setBreakMs(advertBreak.startMs)
                            .setStartInBreakMs(advertBreak.getTotalAdDurationMs(adIndexInBreak))
                            .setDurationMs(durationMs);
                    advertBreak = new AdvertBuilders.BreakBuilder(advertBreak)
                            .setBreakClip(adIndexInBreak, clipBuilder)
                            .setDurationMs(advertBreak.getTotalAdDurationMs(Integer.MAX_VALUE) + durationMs)
                            .build();
                    advertBreaks[breakIndex] = advertBreak;
                } else {
                    // A clip that already has a duration keeps its timing; only its ad id, skip
                    // offset and sequence are replaced.
                    advertBreaks[breakIndex].adverts[adIndexInBreak] = clipBuilder.build();
                }
            }
        }
        // With no resolved clip the session's current advert is reported. On an ad end a resolved
        // clip is dropped, so no current clip is reported.
        if (clip == null) {
            clip = session.getCurrentAdvert();
        } else if (!started) {
            clip = null;
        }
        // When no break was resolved (no ad, or no break at that index), the session's current
        // break is reported.
        sessionManager.onAnalyticUpdate(clip, advertBreak == null ? session.getCurrentBreak() : advertBreak, advertBreaks);

        if (started) {
            // The index is re-resolved using the ad id against the possibly rebuilt break before
            // the clip is looked up.
            adIndexInBreak = AdUtil.getAdIndex(adIndexInBreak, adId, advertBreak);
            updateStateOnAdStart(adIndexInBreak, AdUtil.getBreakClip(adIndexInBreak, advertBreak));
        } else {
            updateStateOnAdEvent(ImaCsaiAdEventExKt.toAdEnded(null));
        }
    }

    /**
     * Reports no current clip or break while keeping the break array unchanged.
     */
    public void updateStateOnBreakEnd() {
        AdvertSessionManager sessionManager = extension.getSessionManager();
        if (sessionManager == null) {
            return;
        }
        AdvertBreak[] advertBreaks = sessionManager.getSession().getAdvertBreaks();
        sessionManager.onAnalyticUpdate(null, null, advertBreaks);
    }

    /**
     * Rebuilds the break list from the last window's periods, reusing matching clips from the
     * previous array for details the timeline lacks.
     */
    @Override
    public void handleTimelineChanged(Timeline timeline) {
        AdvertSessionManager sessionManager = extension.getSessionManager();
        if (sessionManager == null) {
            return;
        }
        AdvertSession session = sessionManager.getSession();
        AdvertBreak[] advertBreaks = session.getAdvertBreaks();
        AdvertBuilders.BreakArrayBuilder arrayBuilder = new AdvertBuilders.BreakArrayBuilder(advertBreaks.length);
        int windowIndex = timeline.getLastWindowIndex(false);
        timeline.getWindow(windowIndex, window);
        long windowEndUs = window.getDurationUs();
        int firstIndex = window.firstPeriodIndex;
        int lastIndex = window.lastPeriodIndex;
        long previousAdBreakEndUs = -1;

        for (int i = firstIndex; i <= lastIndex; i++) {
            timeline.getPeriod(i, period);
            // Ad groups before getRemovedAdGroupCount are skipped.
            for (int p = period.getRemovedAdGroupCount(), e = period.getAdGroupCount(); p < e; p++) {
                long adBreakPositionUs = period.getAdGroupTimeUs(p);
                if (adBreakPositionUs == C.TIME_END_OF_SOURCE) {
                    // A post-roll is placed at the end of the last period, if its duration is known
                    if (period.durationUs != C.TIME_UNSET && i >= lastIndex) {
                        adBreakPositionUs = period.durationUs;
                    } else {
                        // A post-roll in any other period, or one of unknown duration, is left
                        // out.
                        continue;
                    }
                }
                // Converts the period-relative time to a window-relative one.
                adBreakPositionUs += period.getPositionInWindowUs();
                // previousAdBreakEndUs holds the last accepted break position, so groups at the
                // same or an earlier position are dropped; starting at -1 lets a pre-roll at 0
                // through.
                if (adBreakPositionUs <= previousAdBreakEndUs) {
                    continue; // already covered
                }
                // The check runs only for a positive duration; C.TIME_UNSET is negative, so when
                // the duration is unknown every break is kept.
                if (windowEndUs > 0 && adBreakPositionUs > windowEndUs) {
                    continue;
                }
                previousAdBreakEndUs = adBreakPositionUs;
                int adCount = period.getAdCountInAdGroup(p);
                AdvertBuilders.BreakBuilder breakBuilder = arrayBuilder.appendAdvertBreak(new AdvertBuilders.BreakBuilder(adCount));
                long startMs = DateTimeUtils.usToMs(adBreakPositionUs);
                startMs = scaleTimelineToPlayheadMs(startMs);
                long startInBreakMs = 0;
                // The scaled start, in string form, is the key for finding the old break whose
                // clips are carried over.
                AdvertBreak advertBreak = AdUtil.getAdBreak(String.valueOf(startMs), advertBreaks);
                for (int a = 0; a < adCount; a++) {
                    AdvertBreakClip advertBreakClip = AdUtil.getBreakClip(a, advertBreak);
                    long durationMs = DateTimeUtils.usToMs(period.getAdDurationUs(p, a));
                    // When the timeline gives no usable duration, the old clip's duration is used,
                    // or 0 if there is no old clip.
                    if (durationMs < 1) {
                        durationMs = advertBreakClip == null ? 0 : advertBreakClip.durationMs;
                    }
                    AdvertBuilders.BreakClipBuilder clipBuilder = new AdvertBuilders.BreakClipBuilder(advertBreakClip)
                            .setBreakMs(startMs)
                            .setStartInBreakMs(startInBreakMs)
                            .setDurationMs(durationMs);
                    breakBuilder.appendBreakClip(clipBuilder);
                    // Clips are laid back to back: durations of 15000 and 30000 ms give starts of
                    // 0 and 15000 and a break duration of 45000.
                    startInBreakMs += durationMs;
                }
                breakBuilder.setStartMs(startMs).setDurationMs(startInBreakMs);
            }
        }
        // The current advert and break are taken from the session unchanged; only the array is
        // replaced.
        sessionManager.onAnalyticUpdate(session.getCurrentAdvert(), session.getCurrentBreak(), arrayBuilder.build());
    }

    @Override
    public long reportAdPositionMs() {
        return isPlayingAd() ? extension.getExoPlayer().getCurrentPosition() : -1;
    }
}

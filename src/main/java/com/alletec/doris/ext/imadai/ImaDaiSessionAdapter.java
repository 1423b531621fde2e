/*
 * Translates IMA DAI callbacks for cue points, loaded ads, started and ended ads and break ends
 * into the advert session held by the extension's session manager, and pushes each rebuilt break
 * array through onAnalyticUpdate. Cue points give each break its start and duration. Each loaded
 * ad becomes a clip in the break under the playhead, or on a live session in a new break inserted
 * in start order. While no session manager exists, loaded and start events are parked in two
 * fields and replayed by onSessionPrepared after the wrapper's cue points are applied. Stream
 * times are mapped to playhead times with scaleTimelineToPlayheadMs.
 */
package com.alletec.doris.ext.imadai;

import androidx.annotation.Nullable;
import androidx.media3.common.Timeline;

import com.alletec.doris.common.ad.sdk.AdvertBreak;
import com.alletec.doris.common.ad.sdk.AdvertBreakClip;
import com.alletec.doris.common.ad.sdk.AdvertBuilders.BreakArrayBuilder;
import com.alletec.doris.common.ad.sdk.AdvertBuilders.BreakBuilder;
import com.alletec.doris.common.ad.sdk.AdvertBuilders.BreakClipBuilder;
import com.alletec.doris.common.ad.sdk.AdvertSession;
import com.alletec.doris.common.ad.sdk.AdvertSessionManager;
import com.alletec.doris.common.ad.util.AdUtil;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.extension.ad.BaseAdapter;
import com.alletec.doris.utils.DateTimeUtils;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.List;

@SuppressWarnings("unused")
public class ImaDaiSessionAdapter extends BaseAdapter {
    private static final String TAG = "ImaDaiAdSdkAdapter";

    /**
     * Last loaded event received while no session manager existed; a later one overwrites it, and
     * onSessionPrepared replays and clears it.
     */
    private AdEvent pendingAdLoadedEvent;
    /**
     * Last start event received while no session manager existed; onSessionPrepared replays it,
     * and updateStateOnAdEnd drops it if the ad ends first.
     */
    private AdEvent pendingAdStartEvent;

    public ImaDaiSessionAdapter(ExoDorisImaDaiExtension extension) {
        super(extension);
    }

    /**
     * Cue points are applied first so the replayed loaded ad can find its break, and loaded runs
     * before start so the start can look up the clip just appended; both pending fields are
     * cleared after the replay whatever its outcome, and with a null wrapper the session id is
     * null.
     */
    public void onSessionPrepared(@Nullable ExoDorisImaDaiWrapper wrapper) {
        String streamId = null;
        if (wrapper != null) {
            streamId = wrapper.getStreamId();
            onCuePointChange(streamId, wrapper.getAllCuePoints());
        }

        if (pendingAdLoadedEvent != null) {
            updateStateOnAdLoaded(streamId, pendingAdLoadedEvent);
            pendingAdLoadedEvent = null;
        }

        if (pendingAdStartEvent != null) {
            updateStateOnAdStart(pendingAdStartEvent);
            pendingAdStartEvent = null;
        }
    }

    /**
     * Rebuilds the break list with one break per cue point, in cue point order; a null list gives
     * an empty array, which clears the breaks.
     */
    public void onCuePointChange(String sessionId, List<CuePoint> cuePoints) {
        AdvertSessionManager sessionManager = extension.getSessionManager();
        if (sessionManager == null) {
            return;
        }

        AdvertSession session = sessionManager.getSession();
        session.setSessionId(sessionId);

        AdvertBreak[] adBreaks = session.getAdvertBreaks();
        int count = cuePoints == null ? 0 : cuePoints.size();
        BreakArrayBuilder arrayBuilder = new BreakArrayBuilder(count);

        for (int i = 0; i < count; i++) {
            CuePoint cuePoint = cuePoints.get(i);
            long startMs = scaleTimelineToPlayheadMs(cuePoint.getStartTimeMs());
            // The already-known break is looked up by its start, as the millisecond value in a
            // string, and seeds the builder so its clips carry over.
            AdvertBreak breakModel = AdUtil.getAdBreak(String.valueOf(startMs), adBreaks);
            BreakBuilder breakBuilder = arrayBuilder.appendAdvertBreak(new BreakBuilder(breakModel));
            breakBuilder.setStartMs(startMs);

            // Duration is taken from the unscaled cue point times, so a cue point from 30000 to
            // 45000 gives 15000 whatever the start maps to.
            long durationMs = cuePoint.getEndTimeMs() - cuePoint.getStartTimeMs();
            breakBuilder.setDurationMs(durationMs);
        }

        // Only the break list changes; the current advert and break are passed on as they are.
        sessionManager.onAnalyticUpdate(
                session.getCurrentAdvert(),
                session.getCurrentBreak(),
                arrayBuilder.build()
        );
    }

    /**
     * Order of guards: with no manager the event is parked, and with no ad it is ignored, so a
     * null event is stored but never applied.
     */
    public void updateStateOnAdLoaded(String sessionId, @Nullable AdEvent event) {
        AdvertSessionManager sessionManager = extension.getSessionManager();
        if (sessionManager == null) {
            pendingAdLoadedEvent = event;
            return;
        }

        Ad ad = event == null ? null : event.getAd();
        if (ad == null) {
            return;
        }

        AdvertSession session = sessionManager.getSession();
        session.setSessionId(sessionId);

        AdvertBreak[] existedBreaks = session.getAdvertBreaks();

        long playheadMs = scaleTimelineToPlayheadMs(extension.getExoPlayer().getContentPosition());
        int breakIndex = session.getBreakIndex(playheadMs, existedBreaks);
        AdvertBreak existedBreak = AdUtil.getAdBreak(breakIndex, existedBreaks);
        // On VOD a loaded ad must fall inside a known break; on a live session a missing break is
        // created below instead.
        if (existedBreak == null && !session.isLive) {
            LogInstrumentation.w(
                    TAG,
                    String.format(
                            "break not found, playhead %.3f",
                            DateTimeUtils.msToS(playheadMs)
                    )
            );
            return;
        }

        AdPodInfo podInfo = ad.getAdPodInfo();
        // Pod positions are 1-based. For the second ad in a pod, adIndex is 1: a break already
        // holding 2 adverts counts it as recorded and stops, while one holding 1 advert gets it
        // appended.
        int adIndex = podInfo.getAdPosition() - 1;
        int totalAds = existedBreak == null ? 0 : existedBreak.adverts.length;
        if (totalAds > 0 && totalAds > adIndex) {
            LogInstrumentation.w(
                    TAG,
                    String.format(
                            "advert existed, playhead %.3f, adIndex %d, totalAds %d",
                            DateTimeUtils.msToS(playheadMs),
                            adIndex,
                            totalAds
                    )
            );
            return;
        }

        long durationMs = DateTimeUtils.secToMs(ad.getDuration());

        AdvertBreak[] breaks;
        if (existedBreak != null) {
            // The new clip starts after all earlier clips, so clips of 15000 and 20000 ms place it
            // at 35000 ms in the break.
            long inBreakOffset = 0;
            for (AdvertBreakClip breakClip : existedBreak.adverts) {
                inBreakOffset += breakClip.durationMs;
            }
            BreakClipBuilder clipBuilder = new BreakClipBuilder()
                    .setAdId(ad.getAdId())
                    .setStartInBreakMs(inBreakOffset)
                    .setDurationMs(durationMs)
                    .setSkipOffsetMs(DateTimeUtils.secToMs(ad.getSkipTimeOffset()))
                    .setSequence(podInfo.getAdPosition());

            // Writes into the array returned by getAdvertBreaks itself, replacing only the entry
            // at breakIndex.
            breaks = existedBreaks;
            breaks[breakIndex] = new BreakBuilder(existedBreak)
                    .appendBreakClip(clipBuilder)
                    .build();
        } else {
            // A one-clip break is inserted before the first break starting after the playhead,
            // keeping start order. For example, with breaks at 10000 and 90000 and the playhead at
            // 50000, it goes between them.
            BreakBuilder existedBreakBuilder = null;
            BreakArrayBuilder builder = new BreakArrayBuilder(existedBreaks.length + 1);
            for (AdvertBreak adBreak : existedBreaks) {
                if (existedBreakBuilder == null && adBreak.startMs > playheadMs) {
                    existedBreakBuilder = builder.appendAdvertBreak(
                            new BreakBuilder(1)
                    );
                }
                builder.appendAdvertBreak(new BreakBuilder(adBreak));
            }

            // No later break exists, so the new one goes last.
            if (existedBreakBuilder == null) {
                existedBreakBuilder = builder.appendAdvertBreak(
                        new BreakBuilder(1)
                );
            }

            BreakClipBuilder clipBuilder = new BreakClipBuilder()
                    .setAdId(ad.getAdId())
                    .setStartInBreakMs(0)
                    .setDurationMs(durationMs)
                    .setSkipOffsetMs(DateTimeUtils.secToMs(ad.getSkipTimeOffset()))
                    .setSequence(podInfo.getAdPosition());

            // The new break starts at the playhead and lasts the pod's maximum duration; its only
            // clip sits at offset 0.
            existedBreakBuilder.appendBreakClip(clipBuilder)
                    .setStartMs(playheadMs)
                    .setDurationMs(DateTimeUtils.secToMs(podInfo.getMaxDuration()));

            breaks = builder.build();
        }

        sessionManager.onAnalyticUpdate(session.getCurrentAdvert(), session.getCurrentBreak(), breaks);
    }

    /**
     * Finds the break under the playhead, resolves the clip index from the 0-based pod position
     * and ad id, and hands both to the updateStateOnAdStart(int, clip) overload.
     */
    public void updateStateOnAdStart(@Nullable AdEvent event) {
        AdvertSessionManager sessionManager = extension.getSessionManager();
        if (sessionManager == null) {
            pendingAdStartEvent = event;
            return;
        }

        Ad ad = event == null ? null : event.getAd();
        if (ad == null) {
            return;
        }

        AdvertSession session = sessionManager.getSession();
        AdvertBreak[] adBreaks = session.getAdvertBreaks();
        long playheadMs = scaleTimelineToPlayheadMs(extension.getExoPlayer().getContentPosition());
        int breakIndex = session.getBreakIndex(playheadMs, adBreaks);
        AdvertBreak adBreak = AdUtil.getAdBreak(breakIndex, adBreaks);

        AdPodInfo podInfo = ad.getAdPodInfo();
        int adIndex = AdUtil.getAdIndex(podInfo.getAdPosition() - 1, ad.getAdId(), adBreak);
        updateStateOnAdStart(adIndex, AdUtil.getBreakClip(adIndex, adBreak));
    }

    /**
     * With no manager, only the parked start is dropped, so onSessionPrepared will not replay a
     * start for an ad that has already ended.
     */
    public void updateStateOnAdEnd() {
        AdvertSessionManager sessionManager = extension.getSessionManager();
        if (sessionManager == null) {
            pendingAdStartEvent = null;
            return;
        }

        updateStateOnAdEvent(new DorisAdEvent.AdEnded());
    }

    /**
     * Clears the current advert and break but keeps the break list.
     */
    public void updateStateOnBreakEnd() {
        AdvertSessionManager sessionManager = extension.getSessionManager();
        if (sessionManager == null) {
            return;
        }

        sessionManager.onAnalyticUpdate(
                null,
                null,
                sessionManager.getSession().getAdvertBreaks()
        );
    }

    /**
     * Ad position is derived from the player's content position through getAdPositionMs.
     */
    @Override
    public long reportAdPositionMs() {
        return getAdPositionMs(extension.getExoPlayer().getContentPosition());
    }

    /**
     * Timeline changes are ignored here.
     */
    @Override
    public void handleTimelineChanged(Timeline timeline) {
    }
}

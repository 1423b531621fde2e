/*
 * Receives MediaTailor SDK ad callbacks and turns them into Doris ad events, overlay updates,
 * interactive creative display and session model updates through AmtSsaiSessionAdapter.
 * curBreakPlayheadMs marks an active break (TIME_UNSET when none), curAd and curAdChoices hold the
 * ad in progress, and lastAdPlayheadMs is a high-water mark used to drop onNewAd callbacks for
 * positions already passed. handleAdEvent is the state machine shared by start, end and quartile
 * callbacks; it dispatches break started, ad started or ended, and break ended in that order.
 * setupAdSession, onSessionPrepared and release reset parts of this state between sessions.
 */
package com.alletec.doris.ext.mediatailor.ssai;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.util.Log;

import com.amazon.mediatailorsdk.AdData;
import com.amazon.mediatailorsdk.AdObserver;
import com.amazon.mediatailorsdk.AdTrackingEvent;
import com.amazon.mediatailorsdk.NonLinearAdsData;
import com.alletec.doris.common.ad.interactive.InteractiveAdCreative;
import com.alletec.doris.common.ad.interactive.InteractiveAdManager;
import com.alletec.doris.common.ad.sdk.AdvertBreakClip;
import com.alletec.doris.common.ad.sdk.AdvertSession;
import com.alletec.doris.common.ad.sdk.AdvertSessionManager;
import com.alletec.doris.common.ad.ui.DorisAdOverlayView;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.extension.ad.AdvertSeekHandler;
import com.alletec.doris.utils.DateTimeUtils;
import com.alletec.doris.utils.ScreenUtils;

@SuppressWarnings("unused")
public class AmtSsaiAdObserver extends AdObserver implements
        AdvertSessionManager.EventListener {

    private static final String TAG = "AmtSsaiAdObserver";

    /**
     * When true, the overlay gets no AdChoices icon.
     */
    private final boolean disableIconOnTv;
    private final ExoDorisAmtSsaiExtension extension;
    private final DorisAdOverlayView adOverlayView;
    private final AmtSsaiSessionAdapter sessionAdapter;
    private final InteractiveAdManager interactiveAdManager;
    private final AdvertSeekHandler seekHandler;

    /**
     * Avail start of the active break; TIME_UNSET means no break, which is what isPlayingAd
     * checks.
     */
    private long curBreakPlayheadMs;
    /**
     * Highest ad position seen so far. It is reset to TIME_UNSET, which lies below any real
     * position, so the first onNewAd after a reset is accepted.
     */
    private long lastAdPlayheadMs;

    private AdData curAd;
    private AdvertBreakClip.VastIcon curAdChoices;

    /**
     * volatile so a request from another thread is seen. It is cleared on each ad start, and while
     * set, onAdEnd treats the ending ad as the last in its pod.
     */
    private volatile boolean skipAdPod;

    public AmtSsaiAdObserver(
            boolean disableIconOnTv,
            ExoDorisAmtSsaiExtension extension,
            DorisAdOverlayView adOverlayView,
            AmtSsaiSessionAdapter sessionAdapter,
            InteractiveAdManager interactiveAdManager,
            AdvertSeekHandler seekHandler
    ) {
        this.disableIconOnTv = disableIconOnTv;
        this.extension = extension;
        this.adOverlayView = adOverlayView;
        this.sessionAdapter = sessionAdapter;
        this.interactiveAdManager = interactiveAdManager;
        this.seekHandler = seekHandler;
    }

    /**
     * Resets the adapter and hides the overlay but, unlike release, leaves curAd and the
     * high-water mark as they are.
     */
    void setupAdSession() {
        this.sessionAdapter.reset();
        setOverlayEnabled(false);
    }

    void release() {
        resetAdState();
        this.lastAdPlayheadMs = C.TIME_UNSET;
        this.interactiveAdManager.hide();
        this.sessionAdapter.reset();
        setOverlayEnabled(false);
    }

    void onSessionPrepared() {
        resetAdState();
        this.lastAdPlayheadMs = C.TIME_UNSET;
        this.sessionAdapter.onSessionPrepared();
    }

    AdData getCurAd() {
        return curAd;
    }

    /**
     * End of the current ad is its start plus its duration, converted by getTimeMs; it is
     * TIME_UNSET when no ad is current.
     */
    long getCurAdEndMs() {
        return curAd == null ? C.TIME_UNSET :
                ExoDorisAmtSsaiUtil.getTimeMs(curAd.getStart() + curAd.getDuration());
    }

    AdvertBreakClip.VastIcon getAdChoices() {
        return curAdChoices;
    }

    void setSkipAdPod() {
        this.skipAdPod = true;
    }

    boolean isPlayingAd() {
        return curBreakPlayheadMs != C.TIME_UNSET;
    }

    String getTimelineString() {
        return seekHandler.getTimelineString();
    }

    void dispatchAdEvent(@NonNull DorisAdEvent event) {
        extension.getAdHandler().handleAdEvent(event);
    }

    @Override
    public void onNewNonLinearAds(NonLinearAdsData nonLinearAdsData) {
        Log.d(TAG, "observer onNewNonLinearAds, " + ExoDorisAmtSsaiUtil.toText(nonLinearAdsData) + ", " + getTimelineString());

        sessionAdapter.onNewNonLinearAds(nonLinearAdsData);
    }

    @Override
    public void onAdLoad(AdData adData) {

    }

    /**
     * Callbacks whose avail start lies behind the high-water mark are dropped. With a mark of
     * 120000 and an avail start of 60000 the callback is ignored, while an equal value passes
     * without moving the mark.
     */
    @Override
    public void onNewAd(AdData adData, boolean isReplacement) {
        long adPlayheadMs = ExoDorisAmtSsaiUtil.getTimeMs(adData.getAvailStart());
        Log.d(TAG, "observer onNewAd, isReplacement " + isReplacement + ", " + ExoDorisAmtSsaiUtil.toText(adData) + ", " + getTimelineString());
        if (lastAdPlayheadMs > adPlayheadMs) {
            Log.d(TAG, String.format(
                    "ignore outdated onNewAd, ad play-head (%.3f vs %.3f)",
                    DateTimeUtils.msToS(adPlayheadMs),
                    DateTimeUtils.msToS(lastAdPlayheadMs)
            ));
            return;
        } else if (adPlayheadMs > lastAdPlayheadMs) {
            lastAdPlayheadMs = adPlayheadMs;
        }

        sessionAdapter.onNewAd(adData);
    }

    @Override
    public void onAdStart(AdData adData, double timeSinceRequest, double browserOverlayOpenTime) {
        Log.d(TAG, "observer onAdStart, " + ExoDorisAmtSsaiUtil.toDetail(adData) + ", " + getTimelineString());
        skipAdPod = false;
        long adPlayheadMs = getStart(adData);
        if (adPlayheadMs > lastAdPlayheadMs) {
            // The +1 puts the mark past this ad's start, so a later onNewAd with that same avail
            // start counts as outdated.
            lastAdPlayheadMs = adPlayheadMs + 1;
        }

        // Opens the break if none is active, and announces this ad if it differs from curAd.
        handleAdEvent(true, true, adData);

        // skip offset is -1 for dynamically updated streams
        long skipOffsetMs = extension.isDynamicUpdate() ? -1 : ExoDorisAmtSsaiUtil.getTimeMs(Double.valueOf(adData.getSkipOffset()));
        String videoClickThrough = adData.getVideoClickThrough();
        adOverlayView.setAdTimings(ExoDorisAmtSsaiUtil.getTimeMs(adData.getDuration()), skipOffsetMs);
        adOverlayView.setAdChoicesIcon(disableIconOnTv ? null : getAdChoices());
        // Learn more is shown only when a click-through exists and the device is not a TV.
        adOverlayView.showLearnMoreText(!TextUtils.isEmpty(videoClickThrough) && !ScreenUtils.isTv(adOverlayView.getContext()));
        sessionAdapter.onAdStart(adData);

        InteractiveAdCreative creative = ExoDorisAmtSsaiUtil.getInteractiveCreative(adData, interactiveAdManager);
        if (creative != null) {
            interactiveAdManager.show(creative);
        }
    }

    @Override
    public void onAdEnd(AdData adData) {
        long adEndPlayheadMs = ExoDorisAmtSsaiUtil.getTimeMs(adData.getStart() + adData.getDuration());
        if (adEndPlayheadMs > lastAdPlayheadMs) {
            lastAdPlayheadMs = adEndPlayheadMs;
        }

        interactiveAdManager.hide(true);
        // Another ad follows when the avail has more ads and no skip was requested. With 3 ads,
        // index 1 gives 3 > 2, so the break stays open; index 2 gives false, so the break ends
        // too.
        boolean hasNextAd = adData.getAvailAdCount() > adData.getAvailAdIndex() + 1 && !skipAdPod;
        // Passing false as hasNextAd always takes the ad-ended path; hasNextAd as hasAd decides
        // whether the break closes.
        handleAdEvent(hasNextAd, false, adData);
        adOverlayView.showLearnMoreText(false);
        sessionAdapter.onAdEnd(adData);
    }

    @Override
    public void onAdProgress(AdData adData, double adProgressPercentage, double adTimeRemaining) {
        int adPosition = adData.getAvailAdIndex() + 1;
        long adsCount = adData.getAvailAdCount();
        // Position within the avail is the ad's offset in the avail plus its own position;
        // remaining time and position are clamped at 0.
        long adPosMs = Math.max(0, ExoDorisAmtSsaiUtil.getTimeMs(Double.valueOf(adProgressPercentage)));
        long adRemainingMs = Math.max(0, ExoDorisAmtSsaiUtil.getTimeMs(Double.valueOf(adData.getDuration())) - adPosMs);
        long availDurationMs = ExoDorisAmtSsaiUtil.getTimeMs(adData.getAvailDuration());
        long availPosMs = ExoDorisAmtSsaiUtil.getTimeMs(adData.getInAvailStartOffset()) + adPosMs;

        adOverlayView.updateAdsProgress(adPosition, adsCount, adRemainingMs, availPosMs, availDurationMs);
        interactiveAdManager.updateAdTime(adTimeRemaining);
    }

    @Override
    public void onAdBeaconResponse(
            AdData adData,
            AdData.TrackingEvent trackingEvent,
            String url,
            int resultCode
    ) {
    }

    @Override
    public void onAdClick(AdData adData) {
        Log.d(TAG, "observer onAdClick, " + ExoDorisAmtSsaiUtil.toText(adData));
    }

    @Override
    public void onAdTrackingEvent(AdData data, AdTrackingEvent event) {
        Log.d(
                TAG,
                "observer onAdTrackingEvent, "
                        + event
                        + ", "
                        + ExoDorisAmtSsaiUtil.toText(data)
                        + ", "
                        + getTimelineString()
        );

        switch (event) {
            // The loaded event is dispatched without touching break or ad state.
            case LOADED:
                DorisAdEvent.AdLoaded adLoaded = AdDataExKt.toAdLoaded(data, getSession());
                dispatchAdEvent(adLoaded);
                break;
            case FIRST_QUARTILE:
                // The quartile cases run handleAdEvent first, so break and ad start are dispatched
                // before the quartile when this ad is not yet current; other tracking events are
                // ignored.
                handleAdEvent(true, true, data);
                DorisAdEvent.AdFirstQuartile firstQuartile = AdDataExKt.toAdFirstQuartile(data);
                dispatchAdEvent(firstQuartile);
                break;
            case MID_POINT:
                handleAdEvent(true, true, data);
                DorisAdEvent.AdMidpoint midpoint = AdDataExKt.toAdMidpoint(data);
                dispatchAdEvent(midpoint);
                break;
            case THIRD_QUARTILE:
                handleAdEvent(true, true, data);
                DorisAdEvent.AdThirdQuartile thirdQuartile = AdDataExKt.toAdThirdQuartile(data);
                dispatchAdEvent(thirdQuartile);
                break;
        }
    }

    private void setOverlayEnabled(boolean enabled) {
        adOverlayView.setOverlayEnabled(enabled);
        if (enabled) {
            adOverlayView.show();
        } else {
            adOverlayView.hide();
        }
    }

    private void resetAdState() {
        curAd = null;
        curBreakPlayheadMs = C.TIME_UNSET;
        curAdChoices = null;
    }

    /**
     * isBreakChanged is true when no break is active and hasAd is set, or a break is active and
     * hasAd is clear. isAdChanged compares the incoming ad's start, or that of null when hasNextAd
     * is false, with the current ad's start; both are computed before any field changes.
     */
    private void handleAdEvent(boolean hasAd, boolean hasNextAd, @Nullable AdData curAd) {
        AdvertSession session = getSession();
        boolean isBreakChanged = (curBreakPlayheadMs == C.TIME_UNSET) == hasAd;
        boolean isAdChanged = getStart(hasNextAd ? curAd : null) != getStart(this.curAd);
        if (isBreakChanged && hasAd) {
            curBreakPlayheadMs = ExoDorisAmtSsaiUtil.getTimeMs(curAd.getAvailStart());
            this.curAd = curAd;
            dispatchAdEvent(AdDataExKt.toAdBreakStarted(curAd, session));
            setOverlayEnabled(true);
        }
        // On an ad change, ad started is dispatched when hasNextAd is set and ad ended otherwise;
        // only a start replaces curAd and the AdChoices icon.
        if (isAdChanged) {
            if (hasNextAd) {
                this.curAd = curAd;
                this.curAdChoices = ExoDorisAmtSsaiUtil
                        .getAdChoice(curAd)
                        .build();
            }

            if (hasNextAd) {
                DorisAdEvent.AdStarted adStarted = AdDataExKt.toAdStarted(curAd, session);
                dispatchAdEvent(adStarted);
            } else {
                DorisAdEvent.AdEnded adEnded = AdDataExKt.toAdEnded(curAd);
                dispatchAdEvent(adEnded);
            }
        }
        // The break-ended event is built from the argument, not the field, because resetAdState
        // clears the field right after; the seek handler is told last.
        if (isBreakChanged && !hasAd) {
            DorisAdEvent.AdBreakEnded adBreakEnded = AdDataExKt.toAdBreakEnded(curAd);
            dispatchAdEvent(adBreakEnded);

            resetAdState();
            setOverlayEnabled(false);
            seekHandler.onAdvertBreakEnd();
        }
    }

    private long getStart(AdData adData) {
        return ExoDorisAmtSsaiUtil.getTimeMs(adData == null ? null : Double.valueOf(adData.getStart()));
    }

    @Nullable
    private AdvertSession getSession() {
        // Null when the extension has no session manager; events are then built with a null
        // session.
        return extension.getSessionManager() == null ? null : extension.getSessionManager().getSession();
    }
}

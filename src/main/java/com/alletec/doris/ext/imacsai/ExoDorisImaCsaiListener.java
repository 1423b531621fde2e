/*
 * Translates IMA client-side ad SDK callbacks into DorisAdEvent objects, sends them through the
 * extension's dispatchAdEvent, and drives the extension's session adapter when breaks and ads
 * start or end. onAdEvent switches on the IMA event type. Break and ad boundary events pass
 * through handleAdEvent, which compares the incoming break flag and ad id with the last ones seen,
 * so break-started, ad-started, ad-ended and break-ended are emitted only on transitions and in
 * that order. isInAdBreak and adId carry that state between callbacks, and reset clears them.
 * Errors reaching onAdError are logged and dispatched as ad-error events.
 */
package com.alletec.doris.ext.imacsai;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Log;

import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.utils.ObjectUtils;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;

public class ExoDorisImaCsaiListener implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    private static final String TAG = ExoDorisImaCsaiListener.class.getSimpleName();

    private final ExoDorisImaCsaiExtension extension;

    /**
     * Last break flag and ad id passed to handleAdEvent; each call compares against them to decide
     * which transition events to emit.
     */
    private boolean isInAdBreak;
    private String adId;
    /**
     * Set on SKIPPED and cleared on break start, break end and STARTED; while true, an ad id
     * change to null emits no ad-ended event.
     */
    private boolean isAdSkipped;

    public ExoDorisImaCsaiListener(ExoDorisImaCsaiExtension extension) {
        this.extension = extension;
    }

    /**
     * isAdSkipped is left as is here; the next break or ad start clears it. After a reset the next
     * start event counts as a transition again, so started events are re-dispatched.
     */
    public void reset() {
        isInAdBreak = false;
        adId = null;
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        DorisAdEvent parsedEvent;
        switch (adEvent.getType()) {
            case AD_BREAK_STARTED:
            case CONTENT_PAUSE_REQUESTED:
                isAdSkipped = false;
                // checkAd is false, so the ad id becomes null: only break-started fires, plus
                // ad-ended if an ad id was still held.
                handleAdEvent(true, false, adEvent);
                break;
            case AD_PROGRESS: // progress events are ignored
                break;
            case AD_BREAK_ENDED:
            case CONTENT_RESUME_REQUESTED:
                // Emits ad-ended (unless skipped) before break-ended, and only then asks the
                // session adapter to drop the current break.
                handleAdEvent(false, false, adEvent);
                extension.sessionAdapter.updateStateOnBreakEnd();
                // Cleared only after handleAdEvent so that a skip earlier in the break still
                // suppresses the ad-ended emitted just above.
                isAdSkipped = false;
                break;
            case STARTED:
                isAdSkipped = false;
                // With checkAd true the event's ad id is stored. If no break was open,
                // break-started is dispatched before ad-started.
                handleAdEvent(true, true, adEvent);
                extension.sessionAdapter.updateStateOnAdStartEnd(true, adEvent);
                break;
            case COMPLETED:
                // checkAd false makes the stored ad id null, so ad-ended is dispatched (unless
                // skipped) while the break stays open.
                handleAdEvent(true, false, adEvent);
                extension.sessionAdapter.updateStateOnAdStartEnd(false, adEvent);
                break;
            case LOADED:
                parsedEvent = ImaCsaiAdEventExKt.toAdLoaded(adEvent);
                extension.dispatchAdEvent(parsedEvent);
                break;
            case PAUSED:
                parsedEvent = ImaCsaiAdEventExKt.toAdPaused(adEvent);
                extension.dispatchAdEvent(parsedEvent);
                break;
            case RESUMED:
                parsedEvent = ImaCsaiAdEventExKt.toAdResumed(adEvent);
                extension.dispatchAdEvent(parsedEvent);
                break;
            case FIRST_QUARTILE:
                // Re-running handleAdEvent with the current ad still emits break and ad started if
                // STARTED was missed; with an unchanged ad id it emits nothing.
                handleAdEvent(true, true, adEvent);
                parsedEvent = ImaCsaiAdEventExKt.toAdFirstQuartile(adEvent);
                extension.dispatchAdEvent(parsedEvent);
                extension.sessionAdapter.updateStateOnAdEvent(parsedEvent);
                break;
            case MIDPOINT:
                handleAdEvent(true, true, adEvent);
                parsedEvent = ImaCsaiAdEventExKt.toAdMidpoint(adEvent);
                extension.dispatchAdEvent(parsedEvent);
                extension.sessionAdapter.updateStateOnAdEvent(parsedEvent);
                break;
            case THIRD_QUARTILE:
                handleAdEvent(true, true, adEvent);
                parsedEvent = ImaCsaiAdEventExKt.toAdThirdQuartile(adEvent);
                extension.dispatchAdEvent(parsedEvent);
                extension.sessionAdapter.updateStateOnAdEvent(parsedEvent);
                break;
            case SKIPPED:
                isAdSkipped = true;
                parsedEvent = ImaCsaiAdEventExKt.toAdSkipped(adEvent);
                extension.dispatchAdEvent(parsedEvent);
                break;
            case CLICKED:
                parsedEvent = ImaCsaiAdEventExKt.toAdClicked(adEvent);
                extension.dispatchAdEvent(parsedEvent);
                break;
            case TAPPED:
                parsedEvent = ImaCsaiAdEventExKt.toAdTapped(adEvent);
                extension.dispatchAdEvent(parsedEvent);
                break;
            case AD_BREAK_FETCH_ERROR:
                // checkNotNull throws if the event's ad data has no adBreakTime entry.
                String adBreakTime = Assertions.checkNotNull(adEvent.getAdData().get("adBreakTime"));
                Exception ex = new Exception("Fetch error for ad at " + adBreakTime + " seconds");
                Log.w(TAG, "CSAI onAdEvent " + AdEvent.AdEventType.AD_BREAK_FETCH_ERROR + ", " + ex.getMessage());
                extension.dispatchAdEvent(ImaCsaiAdEventExKt.toAdError(adEvent, ex));
                break;
            default:
                // Unhandled types are still dispatched, as an unknown event, rather than dropped.
                parsedEvent = ImaCsaiAdEventExKt.newUnknownEvent();
                extension.dispatchAdEvent(parsedEvent);
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        AdError adError = adErrorEvent.getError();
        Log.w(TAG, "CSAI onAdError, " + adErrorEvent);
        extension.dispatchAdEvent(ImaCsaiAdEventExKt.toAdError(null, adError));
    }

    /**
     * Trace from state (false, null): STARTED for ad "A" emits break-started and then ad-started.
     * COMPLETED keeps the break open and changes the id to null, so it emits ad-ended.
     * AD_BREAK_ENDED leaves the id unchanged and closes the break, so it emits break-ended.
     */
    private void handleAdEvent(boolean inAdBreak, boolean checkAd, AdEvent adEvent) {
        Ad ad = !checkAd ? null : adEvent.getAd();
        String newAdId = (ad == null) ? null : ad.getAdId();

        boolean inAdBreakChanged = this.isInAdBreak != inAdBreak;
        boolean adChanged = !ObjectUtils.areEqual(this.adId, newAdId);

        if (inAdBreakChanged && inAdBreak) {
            extension.dispatchAdEvent(ImaCsaiAdEventExKt.toAdBreakStarted(adEvent));
        }
        if (adChanged) {
            if (newAdId == null) {
                // The previous ad ended.
                if (!isAdSkipped) {
                    extension.dispatchAdEvent(ImaCsaiAdEventExKt.toAdEnded(adEvent));
                }
            } else {
                extension.dispatchAdEvent(ImaCsaiAdEventExKt.toAdStarted(adEvent));
            }
        }
        if (inAdBreakChanged && !inAdBreak) {
            extension.dispatchAdEvent(ImaCsaiAdEventExKt.toAdBreakEnded(adEvent));
        }

        // State is stored only after all dispatches, so every comparison above uses the previous
        // call's values.
        this.isInAdBreak = inAdBreak;
        this.adId = newAdId;
    }
}

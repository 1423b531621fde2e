/*
 * Bridges an ad SDK's analytic callbacks to the player's ad overlay, interactive ads and ad event
 * pipeline. Break and advert start/end callbacks update the current break, advert and AdChoices
 * fields, then dispatch DorisAdEvent objects through the ad handler, posting to the overlay's
 * thread when not already on the main looper. Playhead ticks turn the time manager's position into
 * overlay progress and interactive ad time. While the break is a post-roll and timing is not
 * dynamic, a PostRollWorkaround can replay the complete, advert end and break end callbacks when
 * playback ends, and its handled flag then suppresses the SDK's own late end events.
 */
package com.alletec.doris.ext.yossai;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.media3.common.C;
import androidx.media3.common.util.Log;

import com.alletec.doris.common.ad.format.AdBreakTimingKt;
import com.alletec.doris.common.ad.interactive.InteractiveAdCreative;
import com.alletec.doris.common.ad.interactive.InteractiveAdManager;
import com.alletec.doris.common.ad.sdk.AdvertBreakClip;
import com.alletec.doris.common.ad.ui.DorisAdOverlayView;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.ext.yossai.internal.YoTimeManager;
import com.alletec.doris.internal.DorisAdHandler;
import com.alletec.doris.utils.DateTimeUtils;
import com.alletec.doris.utils.ObjectUtils;
import com.alletec.doris.utils.ScreenUtils;
import com.alletec.doris.utils.ThreadUtils;
import com.velnodex.admanagement.AdBreak;
import com.velnodex.admanagement.Advert;
import com.velnodex.admanagement.AnalyticEventObserver;
import com.velnodex.admanagement.IndustryIcon;
import com.velnodex.admanagement.ParsingErrors;
import com.velnodex.admanagement.Session;
import com.velnodex.admanagement.TrackingErrors;

import java.util.List;

public class YoSsaiEventObserver implements AnalyticEventObserver {

  private static final String TAG = YoSsaiEventObserver.class.getSimpleName();

  private final boolean disableIconOnTv;
  private final DorisAdHandler adHandler;
  private final DorisAdOverlayView adOverlayView;
  private final YoTimeManager yoTimeManager;
  private final InteractiveAdManager interactiveAdManager;

  /**
   * Set on break start, or taken from the session inside handleAdEvent, and cleared by resetData;
   * handleAdEvent compares it with the requested direction to decide whether a break transition
   * happened.
   */
  private AdBreak curAdBreak;
  private Advert curAd;
  private Pair<IndustryIcon, AdvertBreakClip.VastIcon> curAdChoices;
  /**
   * Position at which the current advert started; C.TIME_UNSET between adverts, in which case the
   * next playhead tick adopts the current position.
   */
  private long curAdStartTimeMs;
  /**
   * While true, break and advert start/end callbacks return immediately.
   */
  private boolean isSeekToEnd;
  /**
   * Set whenever the post-roll workaround is checked or applied; until then, setIsSeekToEnd(true)
   * first gives the workaround a chance to run.
   */
  private boolean postRollWorkaroundApplied;
  private PostRollWorkaround postRollWorkaround;

  public YoSsaiEventObserver(
      boolean disableIconOnTv,
      DorisAdHandler adHandler,
      DorisAdOverlayView adOverlayView,
      YoTimeManager yoTimeManager,
      InteractiveAdManager interactiveAdManager) {

    this.disableIconOnTv = disableIconOnTv;
    this.adHandler = adHandler;
    this.adOverlayView = adOverlayView;
    this.yoTimeManager = yoTimeManager;
    this.interactiveAdManager = interactiveAdManager;
  }

  /**
   * Runs on the overlay's thread. The time manager gets C.TIME_UNSET as its reference time,
   * whereas onAnalyticUpdate passes elapsedRealtime.
   */
  protected void setupObserver(Session session) {
    adOverlayView.post(
        () -> {
          adOverlayView.setOverlayEnabled(false);
          adOverlayView.hide();
          yoTimeManager.setupWithSession(C.TIME_UNSET, session);
          isSeekToEnd = false;
          postRollWorkaroundApplied = false;
          postRollWorkaround = null;
        });
  }

  @SuppressWarnings("UnsafeOptInUsageError")
  protected void onPlayheadUpdate() {

    if (curAd != null && curAdBreak != null) {

      long focusTimeMs = yoTimeManager.getCurrentPositionMs();
      // Covers ticks that arrive after onAdvertEnd reset the start time but before the posted
      // onAdvertStartInternal has recorded a new one.
      if (curAdStartTimeMs == C.TIME_UNSET) {
        curAdStartTimeMs = focusTimeMs;
      }

      int item = curAd.getSequence();
      List<Advert> adverts = curAdBreak.getAdverts();
      long itemsCount = adverts.size();
      // Example: duration 15000, start 100000, position 106000 gives elapsed 6000, remain 9000 and
      // progress 6000. A position before the start clamps elapsed to 0 (remain = duration), and
      // one past the end clamps remain to 0.
      long itemRemain = Math.max(0, curAd.getDuration() - Math.max(0, focusTimeMs - curAdStartTimeMs));
      long itemProgress = Math.max(0, curAd.getDuration() - itemRemain);

      long adBreakDurationMs;
      long adBreakProgressMs;
      {
        // Per-advert durations let the helpers derive break progress from the advert's sequence
        // and a break duration that falls back on the break's own value.
        long[] durations = new long[adverts.size()];
        for (int i = 0; i < adverts.size(); i++) {
          durations[i] = adverts.get(i).getDuration();
        }
        adBreakProgressMs = AdBreakTimingKt.resolveBreakProgressMs(itemProgress, durations, item);
        adBreakDurationMs = AdBreakTimingKt.resolveBreakDurationMs(durations, curAdBreak.getDuration());
      }

      adOverlayView.updateAdsProgress(item, itemsCount, itemRemain, adBreakProgressMs, adBreakDurationMs);
      interactiveAdManager.updateAdTime(DateTimeUtils.msToS(focusTimeMs));

    } else if (adOverlayView.isOverlayEnabled() && !yoTimeManager.isDynamicUpdate()) {

      long focusTimeMs = yoTimeManager.getCurrentPositionMs();
      YoTimeManager.YoTimeFragment fragment = yoTimeManager.getCurrentFragment(focusTimeMs);
      if (fragment != null && !fragment.isAd) {
        Log.i(TAG, "Apply the workaround for SDK miss the break end event.");
        onAdvertBreakEndInternal(null);
      }
    }
  }

  /**
   * No-op for a null session or an already inactive break; otherwise marks the break inactive and
   * refreshes the timeline from the session.
   */
  public void inactiveCurrentBreak(Session session) {

    AdBreak adBreak = session == null ? null : session.getCurrentAdBreak();
    if (adBreak != null && adBreak.isActive()) {
      adBreak.setInactive();
      Log.i(TAG, "Set break to inactive, " + yoTimeManager.getTimelineString());
      yoTimeManager.updateWithSession(session);
    }
  }

  public void setIsSeekToEnd(boolean isSeekToEnd) {

    // The flag is cleared first so that onPlaybackEnded's guard passes and a pending post-roll
    // workaround runs before seeking to the end mutes the callbacks.
    if (!postRollWorkaroundApplied && isSeekToEnd) {
      this.isSeekToEnd = false;
      onPlaybackEnded();
    }

    this.isSeekToEnd = isSeekToEnd;
  }

  public void onPlaybackEnded() {

    // Dynamic timing never creates a workaround (see setupPostRollWorkaround), so this only acts
    // on a pending post-roll.
    if (!isSeekToEnd && !yoTimeManager.isDynamicUpdate()) {
      if (postRollWorkaround != null) {
        postRollWorkaround.apply();
      }
    }
  }

  public IndustryIcon getAdChoices() {

    return curAdChoices == null ? null : curAdChoices.first;
  }

  public AdvertBreakClip.VastIcon getCommonAdChoices() {

    return curAdChoices == null ? null : curAdChoices.second;
  }

  public boolean isPlayingAd() {

    return curAdBreak != null;
  }

  @Override
  public void onAdvertBreakStart(AdBreak adBreak, Session session) {

    if (isSeekToEnd) {
      return;
    }

    Log.i(TAG, "AdvertBreak start, " + yoTimeManager.getTimelineString() + ", " + print(session));

    // Called before curAdBreak is assigned so handleAdEvent still sees no break and dispatches
    // break-started. A null adBreak dispatches nothing and clears curAdBreak.
    if (adBreak != null) {
      handleAdEvent(true, false, session);
    }
    curAdBreak = adBreak;
    adOverlayView.post(() -> {
      adOverlayView.setOverlayEnabled(true);
      adOverlayView.show();
    });
  }

  @Override
  public void onAdvertBreakEnd(Session session) {

    if (isSeekToEnd) {
      return;
    }

    onAdvertBreakEndInternal(session);
  }

  @Override
  public void onAdvertStart(Advert advert, Session session) {

    if (isSeekToEnd) {
      return;
    }

    // Advert and AdChoices state is set synchronously on the callback thread so the getters and
    // tracking events see it at once; the UI work runs on the main thread.
    curAd = advert;

    IndustryIcon adChoicesIcon = ExoDorisYoSsaiUtil.getAdChoicesIcon(advert);
    AdvertBreakClip.VastIcon commonAdChoicesIcon = ExoDorisYoSsaiUtil.convertAdChoices(adChoicesIcon, advert);
    curAdChoices = Pair.create(adChoicesIcon, commonAdChoicesIcon);

    if (ThreadUtils.isInMainLooper()) {
      onAdvertStartInternal(advert, session);
    } else {
      adOverlayView.post(() -> onAdvertStartInternal(advert, session));
    }
  }

  @Override
  public void onAdvertEnd(Session session) {

    if (isSeekToEnd) {
      return;
    }

    // Captured before clearing so the possibly posted end handler can still log it; it is empty
    // when no advert was tracked.
    String identifier = curAd == null ? "" : curAd.getIdentifier();
    curAd = null;
    curAdStartTimeMs = C.TIME_UNSET;
    curAdChoices = null;

    if (ThreadUtils.isInMainLooper()) {
      onAdvertEndInternal(identifier, session);
    } else {
      adOverlayView.post(() -> onAdvertEndInternal(identifier, session));
    }
  }

  @Override
  public void onAnalyticUpdate(Session session) {

    Log.i(TAG, "onAnalyticUpdate, " + yoTimeManager.getTimelineString() + ", " + print(session));

    adOverlayView.post(() -> yoTimeManager.setupWithSession(SystemClock.elapsedRealtime(), session));
  }

  @Override
  public void onSessionError(AnalyticEventObserver.SessionError sessionError, Session session) {

    // Only TIMEOUT becomes an ad error event; parsing errors are only logged, one by one.
    if (sessionError == AnalyticEventObserver.SessionError.TIMEOUT) {
      Log.e(TAG, "Session error for timeout");
      DorisAdEvent event = SessionExKt.toAdError(session,
          new Exception("Session error for " + sessionError));
      dispatchAdEvent(event);
    } else if (sessionError == SessionError.PARSING_ERROR) {
      for (ParsingErrors.Error parsingError : session.getParsingErrors()) {
        Log.i(TAG, "ParsingError: " + parsingError.toJsonString());
      }
    } else {
      Log.i(TAG, "SessionError: " + sessionError);
    }
  }

  @Override
  public void onTrackingEvent(String event, Session session) {

    // Unknown event names leave adEvent null, so nothing is dispatched and the log line gets a "*"
    // marker.
    DorisAdEvent.AdIdsEvent adEvent = null;
    switch (event) {
      case "loaded":
        adEvent = SessionExKt.toAdLoaded(session);
        break;

      case "start":
        adEvent = SessionExKt.toAdStarted(session);
        break;

      case "firstQuartile":
        adEvent = SessionExKt.toAdFirstQuartile(session);
        break;

      case "midpoint":
        adEvent = SessionExKt.toAdMidpoint(session);
        break;

      case "thirdQuartile":
        adEvent = SessionExKt.toAdThirdQuartile(session);
        break;

      case "complete":
        // Once the workaround has replayed the end events, a later SDK "complete" is dropped so
        // the ended event is not sent twice.
        if (!applyPostRollWorkaround()) {
          adEvent = SessionExKt.toAdEnded(session);
        }
        break;
    }

    if (adEvent != null) {
      // Catches up on any missed transitions first, such as break-started or an advert change, so
      // these are dispatched before the tracking event itself.
      handleAdEvent(true, true, session);
      dispatchAdEvent(adEvent);
      yoTimeManager.getSessionAdapter().updateStateOnAdEvent(adEvent);
    }

    String eventString = (adEvent == null ? "*, " : ", ")
        + (curAd == null ? "-" : curAd.getIdentifier());
    Log.i(TAG, "Advert tracking:" + event + eventString + ", "
        + yoTimeManager.getTimelineString());
  }

  @Override
  public void onTrackingError(TrackingErrors.Error error, Session session) {

    Log.i(TAG, "Tracking error, " + error.toJsonString());
  }

  @Override
  public void onEarlyReturn(AdBreak adBreak, Session session) {

    Log.i(TAG, "Adbreak early return, " + yoTimeManager.getTimelineString() + ", " + print(session));
  }

  private void onAdvertStartInternal(Advert advert, Session session) {

    // Runs on the main thread; this position becomes the advert's start for the progress math in
    // onPlayheadUpdate.
    curAdStartTimeMs = yoTimeManager.getCurrentPositionMs();
    Log.i(TAG, String.format(
        "Advert start, %s, %.3f, %s, %s",
        advert.getIdentifier(), DateTimeUtils.msToS(curAdStartTimeMs), yoTimeManager.getTimelineString(), print(session)));
    yoTimeManager.updateWithSession(session);
    yoTimeManager.getSessionAdapter().updateStateOnAdStart(advert, curAdBreak, session);

    // -1 replaces the skip offset when timing is dynamic.
    long skipOffsetMs = yoTimeManager.isDynamicUpdate() ? -1L : advert.getSkipOffset();
    adOverlayView.setAdTimings(advert.getDuration(), skipOffsetMs);
    adOverlayView.setAdChoicesIcon(disableIconOnTv ? null : getCommonAdChoices());

    // Fillers and interactive creatives get no learn-more text; a linear creative shows it only
    // with a non-empty click-through URL and a non-TV screen.
    if (!advert.isFiller()) {
      if (advert.getInteractiveCreative() != null) {
        Log.i(TAG, "Advert is an Interactive media");
      } else {
        String destUrl = advert.getLinearCreative().getClickThroughUrl();
        adOverlayView.showLearnMoreText(
            !TextUtils.isEmpty(destUrl) && !ScreenUtils.isTv(adOverlayView.getContext()));
      }
    }

    InteractiveAdCreative interactiveAdCreative = ExoDorisYoSsaiUtil.getInteractiveCreative(
        advert, interactiveAdManager);
    if (interactiveAdCreative != null) {
      interactiveAdManager.show(interactiveAdCreative);
    }

    // Re-evaluated on each advert start, so a workaround exists only while the current break is a
    // post-roll.
    setupPostRollWorkaround(session);
  }

  private void onAdvertEndInternal(String adIdentifier, Session session) {

    // Each check also marks the workaround applied and drops its session, so a later apply() does
    // nothing.
    if (applyPostRollWorkaround()) {
      return;
    }

    Log.i(TAG, String.format(
        "Advert end, %s, %.3f, %s, %s",
        adIdentifier, DateTimeUtils.msToS(yoTimeManager.getCurrentPositionMs()), yoTimeManager.getTimelineString(), print(session)));

    adOverlayView.showLearnMoreText(false);
    interactiveAdManager.hide(true);
    yoTimeManager.updateWithSession(session);
    yoTimeManager.getSessionAdapter().updateStateOnAdEvent(SessionExKt.toAdEnded(session));
  }

  /**
   * Leaves curAdStartTimeMs untouched; onAdvertEnd resets that separately.
   */
  public void resetData() {
    curAdBreak = null;
    curAd = null;
    curAdChoices = null;
  }

  private void onAdvertBreakEndInternal(Session session) {

    // A null session comes from the playhead fallback, which ends the break without consulting the
    // post-roll workaround.
    if (session != null && applyPostRollWorkaround()) {
      return;
    }

    Log.i(TAG, "AdvertBreak end, " + yoTimeManager.getTimelineString() + ", " + print(session));

    // With breakStart false and no advert id, this dispatches ad-ended if an advert is still
    // tracked, then break-ended if a break is tracked.
    handleAdEvent(false, false, session);

    interactiveAdManager.hide(true);
    resetData();

    adOverlayView.post(() -> {
      adOverlayView.setOverlayEnabled(false);
      adOverlayView.hide();
    });

    yoTimeManager.getSessionAdapter().updateStateOnBreakEnd();
    yoTimeManager.onAdvertBreakEnd();
  }

  /**
   * Dispatches in a fixed order: break-started, then ad-started or ad-ended, then break-ended.
   * Example: no tracked break and breakStart true makes isBreakEvent true, so break-started is
   * sent. An ad event fires only when the tracked advert's identifier differs from the session's
   * current one, and a null id means ad-ended.
   */
  private void handleAdEvent(boolean breakStart, boolean isStart, Session session) {

    Advert advert = isStart && session != null ? session.getCurrentAdvert() : null;
    String advertId = advert != null ? advert.getIdentifier() : null;

    boolean isBreakEvent = (curAdBreak != null) != breakStart;
    boolean isAdEvent = !ObjectUtils.areEqual(curAd != null ? curAd.getIdentifier() : null, advertId);

    if (isBreakEvent && breakStart) {
      // Adopts the session's break when a tracking event arrives before onAdvertBreakStart.
      if (curAdBreak == null && session != null) {
        curAdBreak = session.getCurrentAdBreak();
      }
      dispatchAdEvent(SessionExKt.toAdBreakStarted(session));
    }

    if (isAdEvent) {
      if (advertId == null) {
        dispatchAdEvent(SessionExKt.toAdEnded(session));
      } else {
        dispatchAdEvent(SessionExKt.toAdStarted(session));
      }
    }

    if (isBreakEvent && !breakStart) {
      dispatchAdEvent(SessionExKt.toAdBreakEnded(session));
    }
  }

  /**
   * Stamps the stream id before dispatching on the main thread, directly or by posting through the
   * overlay.
   */
  public void dispatchAdEvent(DorisAdEvent event) {

    event.setStreamId(yoTimeManager.getSessionId());

    if (ThreadUtils.isInMainLooper()) {
      adHandler.handleAdEvent(event);
    } else {
      adOverlayView.post(() -> adHandler.handleAdEvent(event));
    }
  }

  /**
   * Lists the session's short id and its linear breaks for log lines; a null session prints as
   * "Session []".
   */
  private String print(Session session) {

    if (session == null) {
      return "Session []";
    }

    String adBreaksString = ExoDorisYoSsaiUtil.toString(session.getAdBreaks(AdBreak.BreakType.LINEAR));
    return "Session ["
        + "sessionId=" + yoTimeManager.getShortId()
        + ", " + adBreaksString
        + "]";
  }

  private void setupPostRollWorkaround(Session session) {

    postRollWorkaround = null;
    if (!yoTimeManager.isDynamicUpdate()) {
      AdBreak adBreak = curAdBreak;
      if (adBreak != null && "postroll".equalsIgnoreCase(adBreak.getPosition())) {
        postRollWorkaround = new PostRollWorkaround(session);
      }
    }
  }

  private boolean applyPostRollWorkaround() {

    return postRollWorkaround != null && postRollWorkaround.inactiveAndCheck();
  }

  /**
   * Holds the session until playback ends. The handled flag becomes true only after apply() has
   * replayed all the end events, and from then on the SDK's own end events are ignored.
   */
  private class PostRollWorkaround {

    private Session session;
    private boolean handled;

    private PostRollWorkaround(Session session) {
      this.session = session;
    }

    protected boolean inactiveAndCheck() {

      postRollWorkaroundApplied = true;
      session = null;
      return handled;
    }

    /**
     * The session is copied to a local first because the nested onTrackingEvent call runs
     * inactiveAndCheck, which nulls the field. The break is set inactive before onAdvertBreakEnd
     * so the time manager sees its final state.
     */
    protected void apply() {

      postRollWorkaroundApplied = true;
      Session session = this.session;
      if (session == null) {
        return;
      }

      Log.i(TAG, "Apply the workaround for SDK miss the end event on post-roll ad.");

      if (curAd != null) {
        onTrackingEvent("complete", session);
        onAdvertEnd(session);
      }
      if (curAdBreak != null) {
        inactiveCurrentBreak(session);
        onAdvertBreakEnd(session);
      }

      handled = true;
      this.session = null;
    }
  }
}

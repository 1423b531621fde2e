/*
 * Plays sources whose ad type is MediaTailor server-side ad insertion, and hands any other source
 * to the base extension unchanged. prepare releases earlier MediaTailor state, then creates a
 * MediaTailor session asynchronously. The session callback prepares the real player source with
 * either the session's playback URL or the original URL, and without ads if the session fails.
 * When the first timeline arrives, the session manager and seek handler are prepared. Resume
 * seeking is allowed only after the tracking info and the full ad list have been fetched. Manual
 * seeks, skips and the end of an interactive takeover all map positions through the seek handler
 * and report the resolved target back to it.
 */
package com.alletec.doris.ext.mediatailor.ssai;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.AdViewProvider;
import androidx.media3.common.C;
import androidx.media3.common.endeavor.LimitedSeekRange;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Log;

import com.amazon.mediatailorsdk.MediaTailor;
import com.amazon.mediatailorsdk.Session;
import com.amazon.mediatailorsdk.SessionConfiguration;
import com.amazon.mediatailorsdk.SessionFeatures;
import com.amazon.mediatailorsdk.SessionReportingMode;
import com.amazon.mediatailorsdk.SessionUiEvent;
import com.amazon.mediatailorsdk.SessionUiEventData;
import com.alletec.doris.DorisPlayerOutput;
import com.alletec.doris.ExoDoris;
import com.alletec.doris.common.ad.AdGlobalSettings;
import com.alletec.doris.common.ad.interactive.InteractiveAdHost;
import com.alletec.doris.common.ad.interactive.InteractiveAdManager;
import com.alletec.doris.common.ad.interactive.InteractiveAdRenderer;
import com.alletec.doris.common.ad.sdk.AdvertBreak;
import com.alletec.doris.common.ad.sdk.AdvertBreakClip;
import com.alletec.doris.common.ad.sdk.AdvertSessionManager;
import com.alletec.doris.common.ad.ui.AdChoicesClickViewRenderer;
import com.alletec.doris.common.ad.ui.DorisAdOverlayFactory;
import com.alletec.doris.common.ad.ui.DorisAdOverlayView;
import com.alletec.doris.entity.AdProvider;
import com.alletec.doris.entity.AdType;
import com.alletec.doris.entity.AmtSsaiProperties;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.DorisPlayerEvent;
import com.alletec.doris.entity.Source;
import com.alletec.doris.entity.SourceBuilder;
import com.alletec.doris.extension.AdvertExtension;
import com.alletec.doris.extension.ad.AdvertSeekHandler;
import com.alletec.doris.extension.ad.BaseAdapter;
import com.alletec.doris.internal.DorisSessionPolicy;
import com.alletec.doris.service.ServiceContainer;
import com.alletec.doris.utils.ContextExKt;
import com.alletec.doris.utils.DateTimeUtils;
import com.alletec.doris.utils.ScreenUtils;

import io.pritenix.sdk.Pritenix;
import io.pritenix.sdk.DzAdapter;
import io.pritenix.sdk.media3.ExtensionsKt;
import io.pritenix.sdk.mediatailor.MediaTailorKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Acts as its own player output, overlay listener and interactive-ad host, so events from each of
 * these arrive at the methods below.
 */
public class ExoDorisAmtSsaiExtension extends AdvertExtension
        implements DorisPlayerOutput, AdvertSessionManager.EventListener, DorisAdOverlayView.Listener,
        InteractiveAdHost {
    private static final String TAG = ExoDorisAmtSsaiExtension.class.getSimpleName();

    /**
     * Computed once at construction. It decides whether an ad-choices click opens a URL or raises
     * an event.
     */
    private final boolean isOnTv;

    /**
     * Never null, because setOutput and handleRelease replace null with the shared placeholder
     * output, so forwarding needs no null check.
     */
    private DorisPlayerOutput output = ExoDoris.DUMMY_PLAYER_OUTPUT;

    /**
     * Kept from prepare so that the deferred player preparation in the session callback uses the
     * same reset flag.
     */
    private boolean resetPosition;

    private final ViewGroup adViewGroup;
    private final DorisAdOverlayView adOverlayView;

    private final InteractiveAdRenderer brightlineRenderer;
    private final InteractiveAdRenderer infillionRenderer;
    private final InteractiveAdManager interactiveAdManager;

    /**
     * Cast from getAdapter, while createAdapter in this class builds this exact type.
     */
    private final AmtSsaiSessionAdapter sessionAdapter;
    private final AdvertSeekHandler seekHandler;
    private final AmtSsaiAdObserver amtObserver;
    private final AdChoicesClickViewRenderer adChoicesClickViewRenderer;

    /**
     * Added to the session in handleFirstTimeline and removed from inside its own nested callback
     * once the ad list arrives.
     */
    private Function2<SessionUiEvent, SessionUiEventData, Unit> amtAdTrackListener;

    /**
     * Set false on each prepare and set true by setAmtSessionReady.
     * scaleResumePositionToTimelineMs will not resolve a resume position while it is false.
     */
    private boolean amtSessionReady;
    private Session amtSession;
    /**
     * Identity of the current session request; the session callback compares its captured copy
     * against this field to drop stale results.
     */
    private DzAdapter amtAdapter;
    private Source source;

    public ExoDorisAmtSsaiExtension(
            ExoDoris exoDoris,
            ServiceContainer serviceContainer,
            AdViewProvider adViewProvider
    ) {
        // Passes no click-view renderer, so the observer's first argument becomes just isOnTv.
        this(exoDoris, serviceContainer, adViewProvider, null);
    }

    public ExoDorisAmtSsaiExtension(
            ExoDoris exoDoris,
            ServiceContainer serviceContainer,
            AdViewProvider adViewProvider,
            AdChoicesClickViewRenderer adChoicesClickViewRenderer
    ) {
        super(exoDoris, serviceContainer, AdType.AMT_SSAI, adViewProvider);

        isOnTv = ScreenUtils.isTv(getContext());
        // Throws if the provider has no ad view group, because the overlay is created on it and
        // prepare hands it to the interactive manager.
        adViewGroup = Assertions.checkNotNull(adViewProvider.getAdViewGroup());
        adOverlayView = DorisAdOverlayFactory.createAdOverlayView(adViewGroup);

        brightlineRenderer = InteractiveAdRenderer.Factory.createBrightlineRenderer();
        infillionRenderer = InteractiveAdRenderer.Factory.createInfillionRenderer();
        // The manager gets every renderer that was created; prepare later chooses per source which
        // ones are enabled.
        interactiveAdManager = new InteractiveAdManager(createInteractiveAdRenderers());
        interactiveAdManager.setHost(this);

        sessionAdapter = (AmtSsaiSessionAdapter) getAdapter();
        seekHandler = new AdvertSeekHandler(getExoDoris());
        // The first argument is true only on TV when no click-view renderer was supplied.
        amtObserver = new AmtSsaiAdObserver(isOnTv && adChoicesClickViewRenderer == null,
                this, adOverlayView, sessionAdapter, interactiveAdManager, seekHandler
        );
        this.adChoicesClickViewRenderer = adChoicesClickViewRenderer;

        // Once the tracking info arrives and all ads are known, the session is ready for resume seeking.
        amtAdTrackListener = (event, data) -> {
            // The event is ignored if the session was released before it fired.
            if (amtSession == null) {
                return null;
            }
            // Readiness waits for the full ad list, not only the tracking response. The session is
            // checked again inside because the list arrives asynchronously and a release may have
            // cleared it.
            amtSession.getAllAds(sessionAdInfo -> {
                if (amtSession != null) {
                    amtSession.removeUiEventListener(SessionUiEvent.AD_TRACKING_INFO_RESPONSE, this.amtAdTrackListener);
                }
                setAmtSessionReady();
                return null;
            });
            return null;
        };

        adOverlayView.setListener(this);
        getAdHandler().setAdProvider(AdProvider.MEDIA_TAILOR);
    }

    /**
     * Live items count as dynamically updating timelines. This sets the overlay's live flag and
     * the session manager mode, makes unset-position seeks go straight to the player, and disables
     * resume scaling.
     */
    boolean isDynamicUpdate() {
        return getExoPlayer().isCurrentMediaItemLive();
    }

    @Override
    public DorisPlayerOutput setOutput(DorisPlayerOutput output) {
        this.output = output == null ? ExoDoris.DUMMY_PLAYER_OUTPUT : output;
        return this;
    }

    @Override
    public void prepare(Source source, boolean resetPosition) {
        // Readiness is reset and the previous MediaTailor state is released before the ad type is
        // checked, so a source of another type never inherits a stale session.
        amtSessionReady = false;
        this.source = source;
        this.resetPosition = resetPosition;
        releaseMediaTailor();
        // Other ad types go straight to base preparation; handleFirstTimeline then marks them
        // ready.
        if (!isAmtPlayback()) {
            super.prepare(source, resetPosition);
            return;
        }
        adOverlayView.setAdGlobalSettings(source.getAdGlobalSettings());
        interactiveAdManager.init(adViewGroup, enabledInteractiveRenderers(), source.getAdGlobalSettings());
        // MediaTailor sources must carry their properties, otherwise this throws.
        AmtSsaiProperties amtSsaiProperties = Assertions.checkNotNull(source.getAmtSsaiProperties());
        ExoDorisAmtSsaiUtil.maybeInitPritenix(amtSsaiProperties);
        MediaTailor.INSTANCE.setLogLevel(ExoDorisAmtSsaiUtil.getMtLogLevel(amtSsaiProperties.getMtLogLevel()));
        // The player is not prepared here; the session callback in initialiseMediaTailor does it
        // once the session result is known.
        initialiseMediaTailor();
    }

    @Override
    public boolean onPlay() {
        // While an interactive takeover is active, play requests are reported as handled but
        // change nothing, because the takeover host controls playback.
        if (interactiveAdManager.isTakeoverActive()) {
            return true;
        }

        // Resumes the seek handler together with the player and, during an ad, reports a resume
        // event for the current ad.
        getExoDoris().play(false);
        seekHandler.resume();
        if (isPlayingAd()) {
            amtObserver.dispatchAdEvent(AdDataExKt.toAdResumed(amtObserver.getCurAd()));
        }

        return true;
    }

    @Override
    public boolean onPause() {
        // The same takeover guard as onPlay, so a takeover's own pause is not undone or
        // re-reported.
        if (interactiveAdManager.isTakeoverActive()) {
            return true;
        }

        getExoDoris().pause(false);
        seekHandler.pause();
        if (isPlayingAd()) {
            amtObserver.dispatchAdEvent(AdDataExKt.toAdPaused(amtObserver.getCurAd()));
        }

        return true;
    }

    @Override
    public boolean onSeekTo(long positionMs) {
        // Seek requests are consumed with no effect while an ad plays.
        if (isPlayingAd()) {
            return true;
        } else if (positionMs == C.TIME_UNSET) {
            if (isDynamicUpdate()) {
                getExoPlayer().seekTo(positionMs);
                return true;
            }
            positionMs = 0;
        }
        // Positions outside 0 to the duration are logged and dropped rather than clamped.
        if (positionMs < 0 || positionMs > getExoDoris().getDuration()) {
            Log.i(TAG, String.format("Manually seek ignore, invalid position %.3f, %s",
                    DateTimeUtils.msToS(positionMs),
                    amtObserver.getTimelineString()
            ));
            return true;
        }

        // The seekbar position is first mapped through the source's limited seek range to timeline
        // time, then into the session's playhead time.
        long timelinePositionMs = LimitedSeekRange.scaleSeekbarToTimelineMs(positionMs,
                source == null ? null : source.getLimitedSeekRange()).getPositionMs();
        long playheadPositionMs = seekHandler.getSession().scaleSeekbarToPlayheadMs(timelinePositionMs);
        Log.i(TAG, String.format("Manually seek processing, seekbarSeek (%.3f -> %.3f), playheadSeek %.3f, playheadFrom %.3f, %s",
                DateTimeUtils.msToS(positionMs),
                DateTimeUtils.msToS(timelinePositionMs),
                DateTimeUtils.msToS(playheadPositionMs),
                timelinePositionMs == 0 ? -1 : DateTimeUtils.msToS(seekHandler.getSession().scaleSeekbarToPlayheadMs(getExoPlayer().getCurrentPosition())),
                amtObserver.getTimelineString()
        ));

        // A timeline target of 0 passes -1 and any other target passes C.TIME_UNSET.
        // setupSnapBackAds may replace the target with another playhead position. The player seeks
        // to the position derived from that result, and the seek handler is told the same resolved
        // position so its state matches the player. Example: a seek to 0 logs playheadFrom as -1
        // and gives the snap-back call -1.
        long resolvedPlayheadPositionMs = seekHandler.setupSnapBackAds(timelinePositionMs == 0 ? -1 : C.TIME_UNSET, playheadPositionMs);
        long seekPositionMs = seekHandler.getSeekPositionMs(resolvedPlayheadPositionMs);
        getExoPlayer().seekTo(getExoPlayer().getCurrentMediaItemIndex(), seekPositionMs);
        seekHandler.onPlayerDidSeek(false, resolvedPlayheadPositionMs);

        Log.i(TAG, String.format(
                "Manually seek done, seekbarSeek %.3f, playheadSeek %.3f, resolved playheadSeek %.3f, resolved timelineSeek %.3f, %s",
                DateTimeUtils.msToS(timelinePositionMs),
                DateTimeUtils.msToS(playheadPositionMs),
                DateTimeUtils.msToS(resolvedPlayheadPositionMs),
                DateTimeUtils.msToS(seekPositionMs),
                amtObserver.getTimelineString()
        ));
        return true;
    }

    @Override
    public long getContentPositionInTimeline() {
        // While a snap seek is pending, this reports its target converted from playhead to
        // timeline time; otherwise it returns C.TIME_UNSET.
        if (seekHandler.getPendingSnapSeekMs() != C.TIME_UNSET) {
            return seekHandler.getSession().scalePlayheadToTimelineMs(seekHandler.getPendingSnapSeekMs());
        }

        return C.TIME_UNSET;
    }

    @Override
    public long getDurationInTimeline(boolean isInRange) {
        // Only inside the range is the player duration passed through the seek handler's post-roll
        // adjustment.
        if (isInRange) {
            long duration = getExoPlayer().getDuration();
            return seekHandler.getPositionExcludeWatchedPostRoll(duration);
        }

        return C.TIME_UNSET;
    }

    @Override
    public long scaleResumePositionToTimelineMs(long resumePositionMs) {
        // Checks run in order. An unset position stays unset. An unready session or an ad in
        // progress yields -3, and a live item yields unset.
        if (resumePositionMs == C.TIME_UNSET) {
            return C.TIME_UNSET;
        } else if (!amtSessionReady || getExoPlayer().isPlayingAd()) {
            // Session is not ready yet.
            return -3L;
        } else if (isDynamicUpdate()) {
            return C.TIME_UNSET;
        }

        long playheadPositionMs = seekHandler.getSession().scaleSeekbarToPlayheadMs(resumePositionMs);
        Log.i(TAG, String.format("Resume processing, seekbarSeek %.3f, playheadSeek %.3f, %s",
                DateTimeUtils.msToS(resumePositionMs),
                DateTimeUtils.msToS(playheadPositionMs),
                amtObserver.getTimelineString()
        ));

        // Unlike onSeekTo, a resume always passes -1 and never seeks the player itself. It only
        // updates the seek handler and returns the position for the caller to seek to.
        long resolvedPlayheadPositionMs = seekHandler.setupSnapBackAds(-1L, playheadPositionMs);
        long seekPositionMs = seekHandler.getSeekPositionMs(resolvedPlayheadPositionMs);
        seekHandler.onPlayerDidSeek(false, resolvedPlayheadPositionMs);
        Log.i(TAG, String.format(
                "Resume done, seekbarSeek %.3f, playheadSeek %.3f, resolved playheadSeek %.3f, resolved timelineSeek %.3f, %s",
                DateTimeUtils.msToS(resumePositionMs),
                DateTimeUtils.msToS(playheadPositionMs),
                DateTimeUtils.msToS(resolvedPlayheadPositionMs),
                DateTimeUtils.msToS(seekPositionMs),
                amtObserver.getTimelineString()
        ));
        return seekPositionMs;
    }

    @Override
    public boolean isPlayingAd() {
        return amtObserver.isPlayingAd();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPipMode) {
        adOverlayView.onPictureInPictureModeChanged(isInPipMode);
    }

    @Override
    public BaseAdapter createAdapter() {
        return new AmtSsaiSessionAdapter(this);
    }

    @Override
    public void handleFirstTimeline() {
        // Sources of another type have no tracking step, so they are marked ready as soon as the
        // first timeline arrives.
        if (!isAmtPlayback()) {
            setAmtSessionReady();
            return;
        }
        if (amtSession != null) {
            // The listener is added before the update is requested so the response event reaches
            // it.
            amtSession.addUiEventListener(SessionUiEvent.AD_TRACKING_INFO_RESPONSE, amtAdTrackListener);
            amtSession.updateAdTrackingInfo();
        }
        boolean isDynamicUpdate = isDynamicUpdate();
        adOverlayView.setIsLive(isDynamicUpdate);
        // A new session manager is built from the live flag on each first timeline. Its session is
        // what the seek handler then uses for all position scaling.
        AdvertSessionManager sessionManager = new AdvertSessionManager(isDynamicUpdate, false);
        DorisSessionPolicy sessionPolicy = new DorisSessionPolicy(true, true,  true, getAdType());
        getCallback().onSessionPrepared(sessionPolicy, sessionManager);
        amtObserver.onSessionPrepared();
        seekHandler.onSessionPrepared( sessionManager.getSession());
    }

    private void setAmtSessionReady() {
        Log.i(TAG, "set amt session ready");
        // Readiness is set before the resume seek is requested, because
        // scaleResumePositionToTimelineMs returns -3 until it is true.
        amtSessionReady = true;
        getExoDoris().seekToResumeWhenReady();
    }

    @Override
    public void handleAdSkip() {
        skipAdInternal();
    }

    @Override
    public void handleStop() {
        // Stop also disables and hides the overlay but keeps the output, while release keeps the
        // overlay state and resets the output.
        interactiveAdManager.hide();
        releaseMediaTailor();
        adOverlayView.setOverlayEnabled(false);
        adOverlayView.hide();
    }

    @Override
    public void handleRelease() {
        interactiveAdManager.hide();
        releaseMediaTailor();
        output = ExoDoris.DUMMY_PLAYER_OUTPUT;
    }

    @Override
    public void handleActivityResumed() {
        interactiveAdManager.onActivityResumed();
    }

    @Override
    public void handleActivityPaused() {
        interactiveAdManager.onActivityPaused();
    }

    @Override
    public void onPlayerEvent(DorisPlayerEvent dorisPlayerEvent) {
        // Every player event is forwarded first. Position updates are also mapped through the
        // limited seek range and fed to the seek handler.
        output.onPlayerEvent(dorisPlayerEvent);
        if (dorisPlayerEvent instanceof DorisPlayerEvent.PositionChanged) {
            DorisPlayerEvent.PositionChanged data = (DorisPlayerEvent.PositionChanged) dorisPlayerEvent;
            long positionMs = LimitedSeekRange.scaleSeekbarToTimelineMs(data.getCurrentPosition(),
                    source == null ? null : source.getLimitedSeekRange()).getPositionMs();
            seekHandler.onPositionChanged(positionMs);
        }
    }

    @Override
    public void onAdEvent(DorisAdEvent dorisAdEvent) {
        output.onAdEvent(dorisAdEvent);
    }

    // start DorisAdOverlayView.Listener
    @Override
    public void onLearnMoreClick(View view) {
        // Uses the seek handler's current advert; if it has no click-through URL, nothing is
        // reported or opened.
        AdvertBreakClip currentAd = seekHandler.getSession().getCurrentAdvert();
        String clickUrl = currentAd != null && currentAd.clickThrough != null ? currentAd.clickThrough.clickThroughUrl : null;
        if (clickUrl == null) {
            return;
        }

        if (amtSession != null) {
            // The MediaTailor session learns of the click before the click event is dispatched and
            // the URL is opened.
            amtSession.onAdClickthrough();
        }

        DorisAdEvent.AdClicked adClicked = AdDataExKt.toAdClicked(amtObserver.getCurAd());
        amtObserver.dispatchAdEvent(adClicked);
        Log.i(TAG, "Advert clicked, " + (adClicked.getAdIds() != null ? adClicked.getAdIds().getAdId() : ""));
        ContextExKt.openClickThroughUrl(adOverlayView.getContext(), clickUrl);
    }

    @Override
    public void onSkipClick(View view) {
        skipAdInternal();
    }

    private void skipAdInternal() {
        // Finds the time fragment holding the playhead, then the fragment that starts at its end,
        // to learn whether another ad follows directly.
        long currentPlayheadPosition = seekHandler.getCurrentPlayheadMs();
        AdvertBreak[] advertBreaks = seekHandler.getSession().getAdvertBreaks();
        AdvertSeekHandler.TimeFragment timeFragment = seekHandler.getTimeFragment(currentPlayheadPosition, advertBreaks);
        AdvertSeekHandler.TimeFragment endOfAdTimeFragment = seekHandler.getTimeFragment(timeFragment.endTimeMs, advertBreaks);

        // If content follows, a pending snap seek target wins; otherwise the skip jumps to the end
        // of the current fragment. Example: an ad from 30000 to 45000 ms followed by content with
        // a snap pending at 60000 ms seeks to 60000 and counts as a snap seek. With nothing
        // pending, it seeks to 45000.
        long nextSnapMs = !endOfAdTimeFragment.isAd ? seekHandler.getPendingSnapSeekMs() : C.TIME_UNSET;
        boolean isSnapSeek = nextSnapMs != C.TIME_UNSET;
        if (!isSnapSeek) {
            nextSnapMs = timeFragment.endTimeMs;
        }

        // Only when the skip leaves the ads does it deactivate the break and close the overlay; if
        // another ad follows, both stay.
        if (!endOfAdTimeFragment.isAd) {
            AdvertBreak currentAdBreak = seekHandler.getSession().getCurrentBreak();
            if (currentAdBreak != null) {
                currentAdBreak.setActive(false);
            }

            adOverlayView.setOverlayEnabled(false);
            adOverlayView.hide();
        }

        if (amtSession != null) {
            amtSession.onAdSkip();
        }

        // The target is a playhead time, so it is converted by the seek handler before the player
        // seeks.
        getExoPlayer().seekTo(seekHandler.getSeekPositionMs(nextSnapMs));
        DorisAdEvent.AdSkipped skippedEvent = AdDataExKt.toAdSkipped(amtObserver.getCurAd());
        amtObserver.dispatchAdEvent(skippedEvent);
        Log.i(TAG, String.format(
                "Advert skipped, %s, playhead %.3f, %s, ad [%.3f, %.3f], seekTo %.3f",
                skippedEvent.getAdIds() != null ? skippedEvent.getAdIds().getAdId() : "",
                DateTimeUtils.msToS(currentPlayheadPosition),
                amtObserver.getTimelineString(),
                DateTimeUtils.msToS(timeFragment.startTimeMs),
                DateTimeUtils.msToS(timeFragment.endTimeMs),
                DateTimeUtils.msToS(nextSnapMs)
        ));

        // The seek handler is told whether this was a snap seek so its pending state follows the
        // jump.
        seekHandler.onPlayerDidSeek(isSnapSeek, nextSnapMs);
        adOverlayView.enableSkip(false);
        interactiveAdManager.hide(true);
    }

    @Override
    public void onAdChoicesClick(View view) {
        AdvertBreakClip.VastIcon adChoices = amtObserver.getAdChoices();
        if (adChoices == null) {
            return;
        }

        // Off TV, a non-empty click-through is opened. On TV, a non-empty fallback is reported as
        // an event instead, and any other case does nothing.
        if (!isOnTv && !AdvertBreakClip.ClickThrough.isEmpty(adChoices.clickThrough)) {
            String url = adChoices.clickThrough.clickThroughUrl;
            Log.i(TAG, "AdChoices icon clicked, url " + url);
            ContextExKt.openClickThroughUrl(adOverlayView.getContext(), url);
        } else if (isOnTv && !AdvertBreakClip.VastIcon.isEmptyFallback(adChoices)) {
            dispatchAdEvent(new DorisAdEvent.AdChoicesClicked(AdDataExKt.toAdChoicesInfo(adChoices)));
        }
    }

    @Override
    public void onTouch(View view, MotionEvent event) {
        DorisAdEvent.AdTapped adTapped = AdDataExKt.toAdTapped(amtObserver.getCurAd());
        amtObserver.dispatchAdEvent(adTapped);
        Log.i(TAG, "Advert tapped, " + (adTapped.getAdIds() != null ? adTapped.getAdIds().getAdId() : ""));
    }
    // end DorisAdOverlayView.Listener

    private boolean isAmtPlayback() {
        // Reads the current source, so the answer can change on every prepare.
        return Source.getAdType(source) == AdType.AMT_SSAI;
    }

    private List<InteractiveAdRenderer> createInteractiveAdRenderers() {
        List<InteractiveAdRenderer> renderers = new ArrayList<>();
        // Either factory may return no renderer, so each is added only if present.
        if (brightlineRenderer != null) {
            renderers.add(brightlineRenderer);
        }
        if (infillionRenderer != null) {
            renderers.add(infillionRenderer);
        }
        return renderers;
    }

    private List<InteractiveAdRenderer> enabledInteractiveRenderers() {
        // A renderer is enabled only if it exists and its flag in the source's global ad settings
        // is set. With no source or settings, none is enabled.
        AdGlobalSettings adGlobalSettings = source == null ? null : source.getAdGlobalSettings();
        boolean isBrightlineEnabled = adGlobalSettings != null && adGlobalSettings.isBrightlineSdkEnabled;
        boolean isInfillionIntegrationEnabled = adGlobalSettings != null && adGlobalSettings.isInfillionSdkEnabled;

        List<InteractiveAdRenderer> renderers = new ArrayList<>();
        if (brightlineRenderer != null && isBrightlineEnabled) {
            renderers.add(brightlineRenderer);
        }
        if (infillionRenderer != null && isInfillionIntegrationEnabled) {
            renderers.add(infillionRenderer);
        }
        return renderers;
    }

    private void initialisePlayer(String url) {
        Log.i(TAG, "Initialise Video Player, playback url: " + url);
        // The MediaTailor properties are cleared on the copy so base preparation treats it as a
        // plain source. An empty URL, as on the failure path, keeps the source's own URL.
        SourceBuilder sourceBuilder = new SourceBuilder(source).setAmtSsaiProperties(null);
        if (!TextUtils.isEmpty(url)) {
            sourceBuilder.setUrl(url);
        }
        super.prepare(sourceBuilder.build(), resetPosition);
    }

    private void initialiseMediaTailor() {
        AmtSsaiProperties properties = Assertions.checkNotNull(source.getAmtSsaiProperties());

        // A fresh adapter is made for each session request and captured below, so the callback can
        // tell whether it is still current.
        amtAdapter = ExtensionsKt.createContext(Pritenix.INSTANCE, getExoPlayer(), Pritenix.INSTANCE.createBaseContext());
        SessionConfiguration.Builder builder = new SessionConfiguration.Builder().sessionFeatures(
                new SessionFeatures.Builder()
                        .reportingMode(SessionReportingMode.SERVER)
                        .overlayAvails(true)
                        .build()
        );
        // Initialised properties supply a tracking URL, and the original source URL is played.
        // Otherwise the source URL starts a new session, and the session's playback URL is played.
        if (properties.isInitialized()) {
            builder.trackingUrl(properties.getAdTrackingUri().toString());
        } else {
            builder.sessionInitUrl(source.getUrl());
        }
        final DzAdapter requestAdapter = amtAdapter;
        MediaTailor.INSTANCE.createSession(builder.build(), (session, error) -> {
            // Results for a request that a later prepare or a release has replaced are dropped, so
            // a slow callback cannot prepare the player for an old source.
            if (requestAdapter == null || requestAdapter != amtAdapter) {
                return null;
            }
            if (session == null) {
                Log.w(TAG, "Initialise media-tailor session failed, "
                        + source.getId()
                        + (error == null ? "" :
                        ", errorCode "
                                + error.getCode()
                                + ", "
                                + error.getMessage())
                );

                // On failure, playback still starts, without MediaTailor properties and with the
                // original URL.
                initialisePlayer(null);
            } else {
                Log.i(TAG, "Initialised media-tailor session, "+ source.getId()
                        + ", dzConfigId " + properties.getDzConfigId());
                source.getAdGlobalSettings();
                // The ad session is wired and the observer set up before the session is stored and
                // observed, and only then is the player prepared.
                MediaTailorKt.setupAdSession(amtAdapter, session, adOverlayView, source.getUrl());
                amtObserver.setupAdSession();
                amtSession = session;
                session.addAdObserver(amtObserver);
                initialisePlayer(properties.isInitialized() ? source.getUrl() : session.getPlaybackUrl());
            }
            return null;
        });
    }

    private void releaseMediaTailor() {
        // Each part is released only if present, so a repeat call from prepare, stop or release
        // does nothing more than release the observer again.
        if (amtAdapter != null) {
            Pritenix.INSTANCE.removeContext(amtAdapter);
            MediaTailorKt.removeSession(amtAdapter);
            amtAdapter = null;
        }

        if (amtSession != null) {
            amtSession.removeAdObserver(amtObserver);
            amtSession = null;
        }
        amtObserver.release();
    }

    // start InteractiveAdHost
    @Override
    public void onInteractiveAdStarted() {
        // The player and seek handler are paused directly, without going through onPause and
        // without an ad pause event.
        getExoDoris().pause(false);
        seekHandler.pause();
    }

    @Override
    public void onInteractiveAdFinished(boolean skipAdPod) {
        // Skipping the pod seeks to the break end, computed as start plus duration. Example: a
        // break at 120000 ms lasting 30000 ms seeks to playhead 150000, reported as a snap seek.
        if (skipAdPod) {
            AdvertBreak currentBreak = seekHandler.getSession().getCurrentBreak();
            if (currentBreak != null) {
                long nextSnapMs = currentBreak.startMs + currentBreak.durationMs;
                currentBreak.setActive(false);
                amtObserver.setSkipAdPod();
                adOverlayView.setOverlayEnabled(false);
                adOverlayView.hide();
                getExoPlayer().seekTo(seekHandler.getSeekPositionMs(nextSnapMs));
                seekHandler.onPlayerDidSeek(true, nextSnapMs);
            }
        } else {
            // Otherwise, if the player is still before the current ad's end, it jumps to that end
            // so playback continues after the ad.
            long currentAdEndMs = amtObserver.getCurAdEndMs();
            boolean isBeforeCurrentAdEndMs = currentAdEndMs != C.TIME_UNSET &&
                    getExoPlayer().getCurrentPosition() < seekHandler.getSeekPositionMs(currentAdEndMs);
            if (isBeforeCurrentAdEndMs) {
                getExoPlayer().seekTo(seekHandler.getSeekPositionMs(currentAdEndMs));
                seekHandler.onPlayerDidSeek(false, currentAdEndMs);
            }
        }
        // Playback resumes in every case, including a pod skip with no current break.
        getExoDoris().play(false);
        seekHandler.resume();
    }
    // end InteractiveAdHost
}

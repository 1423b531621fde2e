/*
 * Connects an ExoDoris player to a server-side ad session from the com.velnodex.admanagement
 * library. prepare maps the source's YoSsai video type to a Session.PlaybackMode, then either
 * falls back to the base advert preparation (mode NONE) or creates a session whose playback URL is
 * later handed to super.prepare. Player events pass through onPlayerEvent into YoTimeManager and
 * YoSsaiEventObserver, which track ad fragments. Seeks, skips and resume positions are converted
 * between seekbar, timeline and session time by YoTimeManager. The yoAdapter reference identifies
 * the current session attempt, so releaseVelnodex must run before a new session is built and on
 * stop or release; callbacks from a released attempt are then ignored or shut down.
 */
package com.alletec.doris.ext.yossai;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.C;
import androidx.media3.common.endeavor.LimitedSeekRange;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Log;

import com.alletec.doris.DorisPlayerOutput;
import com.alletec.doris.ExoDoris;
import com.alletec.doris.common.ad.AdGlobalSettings;
import com.alletec.doris.common.ad.R;
import com.alletec.doris.common.ad.interactive.InteractiveAdHost;
import com.alletec.doris.common.ad.interactive.InteractiveAdManager;
import com.alletec.doris.common.ad.interactive.InteractiveAdRenderer;
import com.alletec.doris.common.ad.pal.PalSdkData;
import com.alletec.doris.common.ad.sdk.AdvertBreakClip;
import com.alletec.doris.common.ad.sdk.AdvertSessionManager;
import com.alletec.doris.common.ad.ui.AdChoicesClickViewRenderer;
import com.alletec.doris.common.ad.ui.DorisAdOverlayFactory;
import com.alletec.doris.common.ad.ui.DorisAdOverlayView;
import com.alletec.doris.entity.AdProvider;
import com.alletec.doris.entity.AdType;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.DorisPlayerEvent;
import com.alletec.doris.entity.Source;
import com.alletec.doris.entity.SourceBuilder;
import com.alletec.doris.entity.YoSsaiProperties;
import com.alletec.doris.ext.yossai.internal.YoTimeManager;
import com.alletec.doris.ext.yossai.omid.AdMeasureLayout;
import com.alletec.doris.ext.yossai.omid.YoOmidAdapter;
import com.alletec.doris.extension.AdvertExtension;
import com.alletec.doris.extension.ad.BaseAdapter;
import com.alletec.doris.internal.DorisSessionPolicy;
import com.alletec.doris.service.ServiceContainer;
import com.alletec.doris.utils.ContextExKt;
import com.alletec.doris.utils.DateTimeUtils;
import com.alletec.doris.utils.ScreenUtils;
import com.velnodex.admanagement.Advert;
import com.velnodex.admanagement.EventListener;
import com.velnodex.admanagement.IndustryIcon;
import com.velnodex.admanagement.LinearCreative;
import com.velnodex.admanagement.PlaybackEventHandler;
import com.velnodex.admanagement.Session;
import com.velnodex.admanagement.SessionDVRLive;
import com.velnodex.admanagement.SessionFactory;
import com.velnodex.admanagement.SessionLive;
import com.velnodex.admanagement.SessionVOD;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ExoDorisYoSsaiExtension extends AdvertExtension
        implements DorisPlayerOutput, DorisAdOverlayView.Listener, AdMeasureLayout.Callback, InteractiveAdHost {
    private static final String TAG = ExoDorisYoSsaiExtension.class.getSimpleName();
    /**
     * Passed to Session.SessionProperties.setDebugFlags whenever the source's log flags resolve to
     * -1; public and non-final, so it can be changed before a session is initialised.
     */
    public static int DEFAULT_DEBUG_LEVEL = 11;

    /**
     * Fixed in the constructor. When true, AdChoices clicks become AdChoicesClicked events instead
     * of opening a URL, and no OMID adapter is created.
     */
    private final boolean isOnTv;
    private final ViewGroup adViewGroup;
    private final DorisAdOverlayView adOverlayView;
    private final InteractiveAdRenderer brightlineRenderer;
    private final InteractiveAdRenderer infillionRenderer;
    private final InteractiveAdManager interactiveAdManager;
    private final YoSsaiSessionAdapter sessionAdapter;
    private final YoTimeManager yoTimeManager;
    private final YoSsaiEventObserver yoObserver;
    private final AdChoicesClickViewRenderer adChoicesClickViewRenderer;
    private final CompositeDisposable compositeDisposable;

    @Nullable
    private YoOmidAdapter omidAdapter;

    @Nullable
    private Source source;

    /**
     * Kept from prepare so that the deferred initialisePlayer call, which runs after the session
     * answers, can pass it on to super.prepare.
     */
    private boolean resetPosition;
    /**
     * Cleared by prepare and set by handleFirstTimeline; while false,
     * scaleResumePositionToTimelineMs returns the -3 sentinel so the resume is resolved later.
     */
    private boolean timelineReady;

    /**
     * Besides listening to the player, this reference marks the current session attempt: the
     * session listener and posted runnables compare it with the adapter they captured.
     */
    @Nullable
    private YoSsaiPlayerAdapter yoAdapter;

    @Nullable
    private Session yoSession;

    @Nullable
    private YoSsaiPlaybackEventHandler playbackEventHandler;

    /**
     * Set by onLoadSource; NONE means no ad session is created and the base extension prepares the
     * source directly.
     */
    private Session.PlaybackMode playbackMode;

    /**
     * Downstream receiver of forwarded player and ad events; it never holds null, because
     * setOutput and handleRelease substitute the dummy output.
     */
    private DorisPlayerOutput output = ExoDoris.DUMMY_PLAYER_OUTPUT;

    /**
     * Create an {@link ExoDorisYoSsaiExtension}.
     *
     * @param exoDoris The {@link ExoDoris} instance.
     * @param provider The {@link AdViewProvider} instance.
     */
    public ExoDorisYoSsaiExtension(@NonNull ExoDoris exoDoris, @NonNull ServiceContainer serviceContainer, @NonNull AdViewProvider provider) {
        // With no external AdChoices renderer, the observer's first flag is true whenever the
        // device is a TV.
        this(exoDoris, serviceContainer, provider, null);
    }

    /**
     * Create an {@link ExoDorisYoSsaiExtension}.
     *
     * @param exoDoris                   The {@link ExoDoris} instance.
     * @param provider                   The {@link AdViewProvider} instance.
     * @param adChoicesClickViewRenderer The AdChoicesClickViewRenderer instance to be notified in case user wants to render ad choices externally.
     */
    public ExoDorisYoSsaiExtension(@NonNull ExoDoris exoDoris, @NonNull ServiceContainer serviceContainer, @NonNull AdViewProvider provider, @Nullable AdChoicesClickViewRenderer adChoicesClickViewRenderer) {
        super(exoDoris, serviceContainer, AdType.YO_SSAI, provider);
        isOnTv = ScreenUtils.isTv(getContext());
        // The provider must supply a view group; checkNotNull throws here before any view is
        // created or attached.
        adViewGroup = Assertions.checkNotNull(provider.getAdViewGroup());
        adOverlayView = DorisAdOverlayFactory.createAdOverlayView(adViewGroup);

        brightlineRenderer = InteractiveAdRenderer.Factory.createBrightlineRenderer();
        infillionRenderer = InteractiveAdRenderer.Factory.createInfillionRenderer();

        // The manager receives every renderer that exists; which ones are active for a source is
        // chosen later in prepare by enabledInteractiveRenderers.
        interactiveAdManager = new InteractiveAdManager(createInteractiveAdRenderers());
        interactiveAdManager.setHost(this);

        sessionAdapter = (YoSsaiSessionAdapter) getAdapter();
        yoTimeManager = new YoTimeManager(this);
        // The first argument is true only on TV when no external AdChoices renderer was given.
        yoObserver = new YoSsaiEventObserver(isOnTv && adChoicesClickViewRenderer == null,
                getAdHandler(), adOverlayView, yoTimeManager, interactiveAdManager);
        this.adChoicesClickViewRenderer = adChoicesClickViewRenderer;
        compositeDisposable = new CompositeDisposable();

        adOverlayView.setListener(this);
        getAdHandler().setAdProvider(AdProvider.YO_SPACE);

        AdMeasureLayout.Companion.attachToParent(provider.getAdViewGroup(), this);
    }

    @NonNull
    public YoSsaiSessionAdapter getSessionAdapter() {
        return sessionAdapter;
    }

    @NonNull
    public YoSsaiEventObserver getYoObserver() {
        return yoObserver;
    }

    @NonNull
    @Override
    public DorisPlayerOutput setOutput(@Nullable DorisPlayerOutput newOutput) {
        // A null output is replaced by the dummy output, so onPlayerEvent and onAdEvent can
        // forward without null checks; the method returns this extension rather than the new
        // output.
        if (newOutput == null) {
            output = ExoDoris.DUMMY_PLAYER_OUTPUT;
        } else {
            output = newOutput;
        }
        return this;
    }

    @Override
    public void prepare(@NonNull Source source, boolean resetPosition) {
        // Reset so that resume scaling waits for the first timeline of this source rather than
        // trusting the previous one.
        timelineReady = false;
        onLoadSource(source, resetPosition);

        final AdGlobalSettings adGlobalSettings = source.getAdGlobalSettings();

        // Only sources whose video type matched a PlaybackMode take the session path. In that path
        // the player is not prepared here but later, from the session callback or from the proxied
        // URL.
        if (playbackMode != Session.PlaybackMode.NONE) {
            adOverlayView.setAdGlobalSettings(source.getAdGlobalSettings());
            interactiveAdManager.init(adViewGroup, enabledInteractiveRenderers(), adGlobalSettings);

            initialiseVelnodex();
        } else {
            super.prepare(source, resetPosition);
        }
    }

    /**
     * Null checks drop any renderer whose factory returned null, so the list holds zero to two
     * entries.
     */
    private List<InteractiveAdRenderer> createInteractiveAdRenderers() {
        List<InteractiveAdRenderer> result = new ArrayList<>();
        if (brightlineRenderer != null) {
            result.add(brightlineRenderer);
        }
        if (infillionRenderer != null) {
            result.add(infillionRenderer);
        }
        return result;
    }

    /**
     * Reads the source stored by onLoadSource, so it must run after it. Without ad settings
     * neither flag is set and the list is empty.
     */
    private List<InteractiveAdRenderer> enabledInteractiveRenderers() {
        final AdGlobalSettings adGlobalSettings = source == null ? null : source.getAdGlobalSettings();
        final boolean canBrightlineRender = adGlobalSettings != null && adGlobalSettings.isBrightlineSdkEnabled;
        final boolean canInfillionRender = adGlobalSettings != null && adGlobalSettings.isInfillionSdkEnabled;

        List<InteractiveAdRenderer> result = new ArrayList<>();
        if (brightlineRenderer != null && canBrightlineRender) {
            result.add(brightlineRenderer);
        }
        if (infillionRenderer != null && canInfillionRender) {
            result.add(infillionRenderer);
        }
        return result;
    }

    @Override
    public boolean onPlay() {
        // While an interactive ad has taken over, play requests are swallowed but reported as
        // handled; onInteractiveAdFinished resumes playback instead.
        if (interactiveAdManager.isTakeoverActive()) {
            //ignore
            return true;
        }

        getExoDoris().play(false);
        // Keeps YoTimeManager's paused or resumed state in step with the player; the resumed ad
        // event is sent only while the observer reports an ad.
        yoTimeManager.onPlayerResumed();
        if (isPlayingAd()) {
            yoObserver.dispatchAdEvent(SessionExKt.toAdResumed(yoSession));
        }
        return true;
    }

    @Override
    public boolean onPause() {
        if (interactiveAdManager.isTakeoverActive()) {
            //ignore
            return true;
        }

        getExoDoris().pause(false);
        yoTimeManager.onPlayerPaused();
        if (isPlayingAd()) {
            yoObserver.dispatchAdEvent(SessionExKt.toAdPaused(yoSession));
        }
        return true;
    }

    @Override
    public boolean onSeekTo(long seekPositionMs) {
        // User seeks during an ad are reported as handled and do nothing.
        if (isPlayingAd()) {
            return true;
        }

        // An unset position means the start for VOD. For every other mode it goes straight to
        // ExoPlayer without any session-time mapping.
        if (seekPositionMs == C.TIME_UNSET) {
            if (playbackMode == Session.PlaybackMode.VOD) {
                seekPositionMs = 0;
            } else {
                getExoPlayer().seekTo(seekPositionMs);
                return true;
            }
        }

        // Positions outside zero to the ExoDoris duration are logged and ignored, for example
        // 60500 against a 60000 ms duration.
        if (seekPositionMs < 0 || seekPositionMs > getExoDoris().getDuration()) {
            Log.i(TAG, String.format("Manually seek ignore, invalid position %.3f, %s", DateTimeUtils.msToS(seekPositionMs), yoTimeManager.getTimelineString()));
            return true;
        }

        // The handler sees the raw seekbar position, before any scaling.
        if (playbackEventHandler != null) {
            playbackEventHandler.onSeekTo(seekPositionMs);
        }

        // Two conversions: seekbar to timeline through the source's limited seek range (null when
        // no source is set), then timeline to session playhead by YoTimeManager.
        final long seekPosition = LimitedSeekRange
                .scaleSeekbarToTimelineMs(seekPositionMs, source == null ? null : source.getLimitedSeekRange())
                .getPositionMs();
        final long seekPlayhead = yoTimeManager.scaleSeekbarToYoTimeMs(seekPosition);
        Log.i(TAG, String.format("Manually seek processing, position (%.3f -> %.3f), playhead %.3f, seekFromPlayhead %.3f, %s",
                DateTimeUtils.msToS(seekPositionMs), DateTimeUtils.msToS(seekPosition), DateTimeUtils.msToS(seekPlayhead),
                seekPosition == 0 ? -1.0F : DateTimeUtils.msToS(yoTimeManager.scaleSeekbarToYoTimeMs(getExoPlayer().getCurrentPosition())),
                yoTimeManager.getTimelineString()));

        // The first argument is -1 for a seek to position 0 and TIME_UNSET otherwise, matching the
        // seekFromPlayhead value logged above. The returned playhead, not seekPlayhead, is what
        // getSeekPositionMs turns into a player position.
        final long seekToPlayhead = yoTimeManager.onPlayerSeekTo(seekPosition == 0 ? -1L : C.TIME_UNSET, seekPlayhead);
        final long seekToPosition = yoTimeManager.getSeekPositionMs(seekToPlayhead);
        // Seeks within the current media item, so only the position changes.
        getExoPlayer().seekTo(getExoPlayer().getCurrentMediaItemIndex(), seekToPosition);
        yoTimeManager.onPlayerDidSeek(/*snappedSeek*/false, seekToPlayhead);

        Log.i(TAG, String.format("Manually seek done, position %.3f, playhead %.3f, seekToPlayhead %.3f, seekToPosition %.3f, %s",
                DateTimeUtils.msToS(seekPosition), DateTimeUtils.msToS(seekPlayhead), DateTimeUtils.msToS(seekToPlayhead),
                DateTimeUtils.msToS(seekToPosition), yoTimeManager.getTimelineString()));
        return true;
    }

    @Override
    public long getContentPositionInTimeline() {
        // While a snap seek is pending, its target is reported in timeline milliseconds; otherwise
        // TIME_UNSET.
        return yoTimeManager.getPendingSnapSeekMs() != C.TIME_UNSET ?
                yoTimeManager.scaleYoTimeToTimelineMs(yoTimeManager.getPendingSnapSeekMs()) : C.TIME_UNSET;
    }

    @Override
    public long getDurationInTimeline(boolean isTimelineResolved) {
        // Until the timeline is resolved the duration is unknown; afterwards ExoPlayer's duration
        // is reduced by getPositionExcludeWatchedPostRoll.
        return isTimelineResolved ?
                yoTimeManager.getPositionExcludeWatchedPostRoll(getExoPlayer().getDuration()) : C.TIME_UNSET;
    }

    @Override
    public long scaleResumePositionToTimelineMs(long resumePosition) {
        if (resumePosition == C.TIME_UNSET || playbackMode == Session.PlaybackMode.NONE) {
            return C.TIME_UNSET;
        }

        // The sentinel is also returned while ExoPlayer itself reports an ad.
        if (!timelineReady || getExoPlayer().isPlayingAd()) {
            // Timeline not ready yet, resume position is resolved later
            return -3L;
        }

        // With dynamic timeline updates no resume position is computed.
        if (yoTimeManager.isDynamicUpdate()) {
            return C.TIME_UNSET;
        }

        final long seekPlayhead = yoTimeManager.scaleSeekbarToYoTimeMs(resumePosition);
        Log.i(TAG, String.format("Resume processing, position %.3f, playhead %.3f, %s",
                DateTimeUtils.msToS(resumePosition), DateTimeUtils.msToS(seekPlayhead), yoTimeManager.getTimelineString()));

        // Unlike onSeekTo, the seek-from value is always -1 and the player is not moved here; the
        // caller receives the converted position and applies it.
        final long seekToPlayhead = yoTimeManager.onPlayerSeekTo(-1L, seekPlayhead);
        final long seekToPosition = yoTimeManager.getSeekPositionMs(seekToPlayhead);
        yoTimeManager.onPlayerDidSeek(/*snappedSeek*/false, seekToPlayhead);

        Log.i(TAG, String.format("Resume done, position %.3f, playhead %.3f, seekToPlayhead %.3f, seekToPosition %.3f, %s",
                DateTimeUtils.msToS(resumePosition), DateTimeUtils.msToS(seekPlayhead), DateTimeUtils.msToS(seekToPlayhead),
                DateTimeUtils.msToS(seekToPosition), yoTimeManager.getTimelineString()));
        return seekToPosition;
    }

    @Override
    public boolean isPlayingAd() {
        // Uses the observer's ad state, not ExoPlayer's isPlayingAd, which only
        // scaleResumePositionToTimelineMs consults.
        return yoObserver.isPlayingAd();
    }

    // ------------------------------------------------------------------------
    //   Playback lifecycle
    // ------------------------------------------------------------------------

    @Override
    public void onPictureInPictureModeChanged(boolean inPictureInPictureMode) {
        adOverlayView.onPictureInPictureModeChanged(inPictureInPictureMode);
        if (omidAdapter != null) {
            omidAdapter.onPictureInPictureModeChanged(inPictureInPictureMode);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        if (omidAdapter != null) {
            // Landscape counts as full screen for OMID; every other orientation counts as not full
            // screen.
            boolean isFullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            omidAdapter.onFullScreenChanged(isFullScreen);
        }
    }

    // ------------------------------------------------------------------------
    //   AdvertExtension methods
    // ------------------------------------------------------------------------

    @NonNull
    @Override
    public BaseAdapter createAdapter() {
        // Returns the YoSsaiSessionAdapter type that the constructor casts getAdapter() to.
        return new YoSsaiSessionAdapter(this);
    }

    @Override
    public void handleFirstTimeline() {
        // From here on scaleResumePositionToTimelineMs can compute real positions.
        timelineReady = true;

        // The first flag is true for every mode except VOD, including NONE.
        final AdvertSessionManager adSessionManager = new AdvertSessionManager(
                playbackMode != Session.PlaybackMode.VOD, false);
        final DorisSessionPolicy sessionPolicy = new DorisSessionPolicy(
                true, true, true, getAdType());

        getCallback().onSessionPrepared(sessionPolicy, adSessionManager);
        // The identifier is null when no session exists, as in mode NONE or before the session
        // listener has run.
        sessionAdapter.onSessionPrepared(yoSession == null ? null : yoSession.getIdentifier());
    }

    @Override
    public void handleAdSkip() {
        skipAdInternal();
    }

    @Override
    public void handleStop() {
        // Pending nonce requests are cleared before the session is released, so a late nonce
        // cannot start a new session after stop. clear keeps the container usable for the next
        // prepare.
        interactiveAdManager.hide();
        yoObserver.resetData();
        compositeDisposable.clear();
        releaseVelnodex();
        adOverlayView.setOverlayEnabled(false);
        adOverlayView.hide();
    }

    @Override
    public void handleRelease() {
        interactiveAdManager.hide();
        // dispose, unlike clear in handleStop, makes the container dispose anything added later,
        // so no nonce request can start a session after release.
        compositeDisposable.dispose();
        releaseVelnodex();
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

    // ------------------------------------------------------------------------
    //   DorisPlayerOutput callbacks
    // ------------------------------------------------------------------------

    @Override
    public void onPlayerEvent(@NonNull DorisPlayerEvent event) {
        // Events go downstream first and only then update ad tracking and OMID.
        output.onPlayerEvent(event);

        if (event instanceof DorisPlayerEvent.PositionChanged) {
            yoObserver.onPlayheadUpdate();

            final long playheadPosition = ((DorisPlayerEvent.PositionChanged) event).getCurrentPosition();
            // The player position is mapped through the limited seek range before YoTimeManager
            // sees it, the same conversion onSeekTo applies to seekbar positions.
            final long seekablePosition = LimitedSeekRange.scaleSeekbarToTimelineMs(
                    playheadPosition, source == null ? null : source.getLimitedSeekRange()).getPositionMs();
            yoTimeManager.onPositionChanged(seekablePosition);
        }

        // The field is read once into a local so the null check and the call use the same adapter.
        final YoOmidAdapter adapter = omidAdapter;
        if (adapter != null) {
            adapter.onPlayerEvent(event);
        }
    }

    @Override
    public void onAdEvent(@NonNull DorisAdEvent event) {
        output.onAdEvent(event);

        final YoOmidAdapter adapter = omidAdapter;
        if (adapter != null) {
            adapter.onAdEvent(event);
        }
    }

    // ------------------------------------------------------------------------
    //   DorisAdOverlayView.Listener callbacks
    // ------------------------------------------------------------------------

    @Override
    public void onLearnMoreClick(@NonNull View view) {
        // Nothing happens unless there is a session with a current advert whose linear creative
        // has a click-through URL.
        Advert advert = yoSession == null ? null : yoSession.getCurrentAdvert();
        LinearCreative linear = advert == null ? null : advert.getLinearCreative();
        String clickThroughUrl = linear == null ? null : linear.getClickThroughUrl();
        if (clickThroughUrl != null) {
            // The creative is notified first, then the click event is dispatched, then the URL is
            // opened.
            linear.onClickThrough();

            DorisAdEvent.AdClicked event = SessionExKt.toAdClicked(yoSession);
            yoObserver.dispatchAdEvent(event);
            Log.i(TAG, "Advert clicked, " + (event.getAdIds() != null ? event.getAdIds().getAdId() : ""));
            ContextExKt.openClickThroughUrl(adOverlayView.getContext(), clickThroughUrl);
        }
    }

    @Override
    public void onSkipClick(@NonNull View view) {
        skipAdInternal();
    }

    /**
     * The fragment at the playhead is the current ad, and the fragment starting at its end decides
     * the target. Example: ad [30000, 45000] followed by content means the break ends, so the
     * pending snap-seek target is used if one exists (snapped), else 45000, and the break is made
     * inactive. If [45000, 60000] is also an ad, the seek goes to 45000 and the overlay stays.
     */
    private void skipAdInternal() {
        final long contentPlayhead = yoTimeManager.getCurrentPositionMs();
        final YoTimeManager.YoTimeFragment fragment = yoTimeManager.getCurrentFragment(contentPlayhead);
        final boolean inActiveAdBreak = yoTimeManager.getCurrentFragment(
                fragment.endTimeMs).isAd;

        long seekTime = C.TIME_UNSET;
        if (!inActiveAdBreak) {
            seekTime = yoTimeManager.getPendingSnapSeekMs();
        }

        final boolean snappedSeek = seekTime != C.TIME_UNSET;
        if (!snappedSeek) {
            seekTime = fragment.endTimeMs;
        }

        if (playbackEventHandler != null) {
            // The handler learns the chosen target before the player moves.
            playbackEventHandler.onPlayerEvent(PlaybackEventHandler.PlayerEvent.ADVERT_SKIP, seekTime);
        }

        if (!inActiveAdBreak) {
            yoObserver.inactiveCurrentBreak(yoSession);
            adOverlayView.setOverlayEnabled(false);
            adOverlayView.hide();
        }

        getExoPlayer().seekTo(yoTimeManager.getSeekPositionMs(seekTime));

        DorisAdEvent.AdSkipped event = SessionExKt.toAdSkipped(yoSession);
        yoObserver.dispatchAdEvent(event);
        Log.i(TAG, String.format("Advert skipped, %s, playhead %.3f, %s, ad [%.3f, %.3f], seekTo %.3f",
                event.getAdIds() != null ? event.getAdIds().getAdId() : "", DateTimeUtils.msToS(contentPlayhead),
                yoTimeManager.getTimelineString(), DateTimeUtils.msToS(fragment.startTimeMs), DateTimeUtils.msToS(fragment.endTimeMs),
                DateTimeUtils.msToS(seekTime)));

        // The time manager is told of the seek only after the player has moved, and snappedSeek
        // tells it whether a pending snap target was used.
        yoTimeManager.onPlayerDidSeek(snappedSeek, seekTime);

        adOverlayView.enableSkip(false);
        interactiveAdManager.hide(true);
    }

    @Override
    public void onAdChoicesClick(@NonNull View view) {
        // Both the session's icon and the common icon must exist. On non-TV with a click-through,
        // the icon is notified and the URL opened. On TV with a fallback, an AdChoicesClicked
        // event goes through dispatchAdEvent rather than the observer. Every other combination
        // does nothing.
        final IndustryIcon adChoices = yoObserver.getAdChoices();
        final AdvertBreakClip.VastIcon adChoicesLoader = yoObserver.getCommonAdChoices();

        if (adChoices != null && adChoicesLoader != null) {
            if (!isOnTv && !AdvertBreakClip.ClickThrough.isEmpty(adChoicesLoader.clickThrough)) {
                adChoices.onClickThrough();
                final String clickThroughUrl = adChoicesLoader.clickThrough.clickThroughUrl;
                Log.i(TAG, "AdChoices icon clicked, url " + clickThroughUrl);
                ContextExKt.openClickThroughUrl(adOverlayView.getContext(), clickThroughUrl);
            } else if (isOnTv && !AdvertBreakClip.VastIcon.isEmptyFallback(adChoicesLoader)) {
                DorisAdEvent.AdChoicesClicked event = new DorisAdEvent.AdChoicesClicked(
                        SessionExKt.toAdCustomRenderer(adChoicesLoader));
                dispatchAdEvent(event);
            }
        }
    }

    @Override
    public void onTouch(@NonNull View view, @NonNull MotionEvent motionEvent) {
        // Every touch dispatches AdTapped; the shown code does not check whether an ad is playing.
        DorisAdEvent.AdTapped event = SessionExKt.toAdTapped(
                yoSession);
        yoObserver.dispatchAdEvent(event);
        Log.i(TAG, "Advert tapped, " + (event.getAdIds() != null ? event.getAdIds().getAdId() : ""));
    }

    // ------------------------------------------------------------------------
    //   Private Methods
    // ------------------------------------------------------------------------

    private void onLoadSource(@NonNull Source source, boolean resetPosition) {
        // The mode is reset to NONE, then the video type name is matched case-insensitively
        // against PlaybackMode names. Missing properties, a null type or no match leaves NONE, so
        // a non-NONE mode implies YoSsai properties are present.
        this.source = source;
        this.resetPosition = resetPosition;
        this.playbackMode = Session.PlaybackMode.NONE;

        if (source.getYoSsaiProperties() != null) {
            YoSsaiProperties.YoVideoType yoVideoType = source.getYoSsaiProperties().getYoVideoType();
            String yoPlaybackMode = yoVideoType == null ? "" : yoVideoType.name();
            for (Session.PlaybackMode playbackMode : Session.PlaybackMode.values()) {
                if (playbackMode.name().equalsIgnoreCase(yoPlaybackMode)) {
                    this.playbackMode = playbackMode;
                    break;
                }
            }
        }
    }

    /**
     * The YoSsai properties are removed so super.prepare treats the source as plain content. A
     * null or empty playback URL keeps the source's own URL.
     */
    private void initialisePlayer(@Nullable String playbackUrl, @NonNull YoSsaiPlayerAdapter yoAdapter) {
        Log.i(TAG, "Initialise Video Player, playback url: " + playbackUrl);
        getExoPlayer().addListener(yoAdapter);
        SourceBuilder sourceBuilder = new SourceBuilder(source).setYoSsaiProperties(null);
        if (!TextUtils.isEmpty(playbackUrl)) {
            sourceBuilder.setUrl(playbackUrl);
        }
        super.prepare(sourceBuilder.build(), resetPosition);
    }

    /**
     * Without a PAL service or PAL data the session starts at once with the source URL. Otherwise
     * a nonce is generated on the io scheduler and used on the main thread, and a failure falls
     * back to the plain URL. The subscription is held in compositeDisposable so stop and release
     * can cancel it.
     */
    private void initialiseVelnodex() {
        final String builtUrl = source.getUrl();
        PalSdkData palSdkData = source.getAdGlobalSettings() == null
                ? null : source.getAdGlobalSettings().palSdkData;

        if (getServiceContainer().getPalSdkService() == null || palSdkData == null) {
            initialiseVelnodex(builtUrl);
        } else {
            compositeDisposable.add(getServiceContainer().getPalSdkService()
                    .generateNonceForAdRequest(palSdkData)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(nonce -> {
                        // A nonce N turns m.m3u8 into m.m3u8?givn=N and m.m3u8?a=1 into
                        // m.m3u8?a=1&givn=N.
                        String palUrl = builtUrl + (builtUrl.indexOf("?") > 0 ? "&" : "?") + "givn=" + nonce;
                        initialiseVelnodex(palUrl);
                    }, throwable -> {
                        Log.e(TAG, "Fail to generate PAL nonce", throwable);
                        initialiseVelnodex(builtUrl);
                    }));
        }
    }

    private void initialiseVelnodex(String playbackUrl) {
        // Proxied initialisation is used only for non-VOD modes whose properties request it.
        boolean useProxiedInitialisation = (playbackMode != Session.PlaybackMode.VOD)
                && source.getYoSsaiProperties() != null
                && source.getYoSsaiProperties().isUseProxiedInitialisation();

        // -1 marks missing properties; both that and a stored value of -1 select
        // DEFAULT_DEBUG_LEVEL.
        int logFlags = source.getYoSsaiProperties() == null ? -1 : source.getYoSsaiProperties().getYoLogFlags();
        yoTimeManager.setup(source.getContentType(), playbackMode);
        adOverlayView.setIsLive(playbackMode != Session.PlaybackMode.VOD);

        // Releasing first clears yoAdapter and yoSession, so the adapter built below is a new
        // token and callbacks of the previous attempt become stale.
        releaseVelnodex();

        // Made after the release above, which shuts down the previous session's adapter.
        final AdGlobalSettings adGlobalSettings = source.getAdGlobalSettings();
        if (adGlobalSettings != null && adGlobalSettings.isOmSdkEnabled && !isOnTv) {
            omidAdapter = new YoOmidAdapter(getContext(), getExoPlayer(), getSurfaceView());
        }

        // LIVE gets the live adapter; VOD and DVRLIVE get the base adapter.
        yoAdapter = playbackMode == Session.PlaybackMode.LIVE ?
                new YoSsaiPlayerAdapterLive(yoTimeManager) : new YoSsaiPlayerAdapter(true, yoTimeManager);
        getExoPlayer().addListener(yoAdapter);
        // Captured as the token this attempt's callbacks compare against yoAdapter.
        final YoSsaiPlayerAdapter adapter = yoAdapter;

        // The debug flags are set through a static call rather than on props, so they apply
        // session-wide, not per instance.
        Session.SessionProperties.setDebugFlags(logFlags == -1 ? DEFAULT_DEBUG_LEVEL : logFlags);

        Session.SessionProperties props = new Session.SessionProperties();
        props.setUserAgent(getUserAgent());

        // If yoAdapter no longer equals the captured adapter (released or replaced), the delivered
        // session is shut down and ignored, so an old attempt cannot overwrite yoSession or
        // prepare the player.
        EventListener sessionListener = event -> {
            if (yoAdapter != adapter) {
                Session staleSession = (Session) event.getPayload();
                if (staleSession != null) {
                    staleSession.shutdown();
                }
                return;
            }
            yoSession = (Session) event.getPayload();
            playbackEventHandler = new YoSsaiPlaybackEventHandler(yoSession, playbackMode);

            // Only INITIALISED wires the playback handler, the analytics observer and OMID.
            // NO_ANALYTICS and failures still reach setupObserver and the player preparation
            // below.
            switch (yoSession.getSessionState()) {
                case INITIALISED:
                    Log.i(TAG, "Initialised Velnodex Session, " + playbackMode + ", " + ExoDorisYoSsaiUtil.toString(source.getContentType()));

                    yoAdapter.setupAdapter(playbackEventHandler);
                    yoSession.addAnalyticObserver(yoObserver);

                    if (omidAdapter != null) {
                        omidAdapter.addFriendlyObstruction(adOverlayView.findViewById(R.id.doris_ad_learn_more_text), "lean more button");
                        omidAdapter.addFriendlyObstruction(adOverlayView.findViewById(R.id.doris_ad_countdown_text), "ad countdown view");
                        omidAdapter.addFriendlyObstruction(adOverlayView.findViewById(R.id.doris_ad_skip_countdown_text), "skip countdown view");
                        omidAdapter.addFriendlyObstruction(adOverlayView.findViewById(R.id.doris_ad_skip_text), "skip button");
                        omidAdapter.addFriendlyObstruction(adOverlayView.findViewById(R.id.component_ad_choices), "ad choices button");
                        omidAdapter.register(yoSession);
                    }
                    break;
                case NO_ANALYTICS:
                    Log.i(TAG, "No analytics session created, result code: " + yoSession.getResultCode());
                    break;
                default:
                    Log.e(TAG, "Failed to initialise analytics session, result code: " + yoSession.getResultCode());
                    break;
            }
            yoObserver.setupObserver(yoSession);
            if (!useProxiedInitialisation) {
                final Session session = yoSession;
                // Posted to the overlay's UI thread. The token is checked again when the runnable
                // runs, because a stop or a new prepare may happen in between.
                adOverlayView.post(() -> {
                    if (yoAdapter == adapter) {
                        initialisePlayer(session.getPlaybackUrl(), adapter);
                    }
                });
            }
        };

        // The properties are non-null here because onLoadSource only leaves NONE when they exist.
        playbackUrl = source.getYoSsaiProperties().appendAdManifestParams(playbackUrl);

        Log.i(TAG, "Initialise Velnodex Session, manifest url: " + playbackUrl);
        if (useProxiedInitialisation) {
            // In proxied mode SessionFactory.create returns a playback URL at once and the player
            // is prepared immediately; the listener later receives the session but skips
            // initialisePlayer.
            initialisePlayer(SessionFactory.create(playbackUrl, playbackMode, props, sessionListener), yoAdapter);
        } else if (playbackMode == Session.PlaybackMode.VOD) {
            SessionVOD.create(playbackUrl, props, sessionListener);
        } else if (playbackMode == Session.PlaybackMode.DVRLIVE) {
            SessionDVRLive.create(playbackUrl, props, sessionListener);
        } else {
            SessionLive.create(playbackUrl, props, sessionListener);
        }
    }

    /**
     * OMID unregisters while the session is still alive, the observer and handler are detached,
     * the adapter is released and removed from the player, and the session is shut down last.
     * Nulling yoAdapter makes pending callbacks stale.
     */
    private void releaseVelnodex() {
        if (omidAdapter != null) {
            omidAdapter.unregister(yoSession);
            omidAdapter = null;
        }
        yoObserver.setupObserver(null);
        playbackEventHandler = null;

        if (yoAdapter != null) {
            yoAdapter.release();
            getExoPlayer().removeListener(yoAdapter);
            yoAdapter = null;
        }
        if (yoSession != null) {
            yoSession.shutdown();
            yoSession = null;
        }
    }

    @Override
    public void onInteractiveAdStarted() {
        // Calls the player directly, bypassing onPause, which ignores pause requests while a
        // takeover is active.
        getExoDoris().pause(false);
        yoTimeManager.onPlayerPaused();
    }

    @Override
    public void onInteractiveAdFinished(boolean snapSeek) {

        // When the playhead is in an ad, consecutive ad fragments are walked to the first non-ad
        // position. Example: ads [30000, 45000] and [45000, 60000] give seekTime 45000, then
        // 60000. Unlike skipAdInternal, no pending snap target is consulted and the playback
        // handler is not notified.
        if (snapSeek) {
            long contentPlayhead = yoTimeManager.getCurrentPositionMs();
            YoTimeManager.YoTimeFragment fragment = yoTimeManager.getCurrentFragment(contentPlayhead);
            if (fragment.isAd) {
                long seekTime = fragment.endTimeMs;
                fragment = yoTimeManager.getCurrentFragment(seekTime);
                while (fragment.isAd) {
                    seekTime = fragment.endTimeMs;
                    fragment = yoTimeManager.getCurrentFragment(seekTime);
                }

                yoObserver.inactiveCurrentBreak(yoSession);
                adOverlayView.setOverlayEnabled(false);
                adOverlayView.hide();
                getExoPlayer().seekTo(yoTimeManager.getSeekPositionMs(seekTime));

                yoTimeManager.onPlayerDidSeek(/*snappedSeek*/true, seekTime);
            }
        }

        // Playback resumes whether or not a seek happened.
        getExoDoris().play(false);
        yoTimeManager.onPlayerResumed();
    }
}

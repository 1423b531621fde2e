/*
 * Plays client-side IMA ads for live and on-demand streams. It runs a second ExoDoris ad player
 * beside the content player and switches between the two. SCTE-35 signals in the manifest reach
 * onPlayerEvent, go through the cue point manager, and come back to LiveAdPlayer as prepare, enter
 * and exit callbacks. Those callbacks preload the ad player, pause the content and show the ads.
 * When the break ends, LiveMediaClock works out where live content would have moved on to, and the
 * content player seeks there. An optional pre-roll ad tag is played the same way before content
 * starts.
 */
package com.alletec.doris.ext.imacsailive;

import android.net.Uri;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;

import androidx.media3.common.AdViewProvider;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Log;
import androidx.media3.exoplayer.ExoPlayer;

import com.alletec.doris.Constants;
import com.alletec.doris.DorisPlayerOutput;
import com.alletec.doris.ExoDoris;
import com.alletec.doris.ExoDorisBuilder;
import com.alletec.doris.common.ad.sdk.AdvertSessionManager;
import com.alletec.doris.entity.AdProvider;
import com.alletec.doris.entity.AdType;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.DorisAdIds;
import com.alletec.doris.entity.DorisAdIndexInfo;
import com.alletec.doris.entity.DorisAdInfo;
import com.alletec.doris.entity.DorisPlayerEvent;
import com.alletec.doris.entity.Scte35Signal;
import com.alletec.doris.entity.Source;
import com.alletec.doris.entity.SourceBuilder;
import com.alletec.doris.entity.State;
import com.alletec.doris.ext.imacsai.ExoDorisImaCsaiExtension;
import com.alletec.doris.extension.AdvertExtension;
import com.alletec.doris.extension.ad.BaseAdapter;
import com.alletec.doris.internal.DorisSessionPolicy;
import com.alletec.doris.service.ServiceContainer;
import com.alletec.doris.utils.DateTimeUtils;
import com.alletec.doris.utils.ObjectUtils;
import com.alletec.doris.utils.ScreenUtils;

import java.util.Date;

public class ExoDorisImaCsaiLiveExtension extends AdvertExtension implements DorisPlayerOutput {

    private static final String TAG = "ExoDorisImaCsaiLiveExtension";
    /**
     * A sentinel separate from C.TIME_UNSET: processSeekContent skips the seek for this value but
     * still passes C.TIME_UNSET on to seekTo.
     */
    private static final long TIMELINE_NOT_READY = C.TIME_UNSET - 1;

    /**
     * Starts as the dummy output, and falls back to it on null or release, so calls on it need no
     * null check.
     */
    private DorisPlayerOutput output = ExoDoris.DUMMY_PLAYER_OUTPUT;

    private final LiveAdPlayer liveAdPlayer;
    private final LiveMediaClock liveMediaClock;
    /**
     * The manager emits cue point callbacks to liveAdPlayer, which is registered as its listener
     * in the constructor.
     */
    private final LiveCuePointManager cuePointManager = new LiveCuePointManager(this);
    private final boolean deviceIsTV;
    private final ImaCsaiLiveSessionAdapter sessionAdapter;

    /**
     * Non-null only while a pre-roll break is pending or playing; together with playingCuePointId
     * it decides isPlayingLiveAd.
     */
    private LivePreRollManager livePreRollManager;
    private String playingCuePointId;

    public ExoDorisImaCsaiLiveExtension(ExoDoris exoDoris, ServiceContainer serviceContainer,
                                        AdViewProvider adViewProvider, SurfaceView adSurfaceView) {
        super(exoDoris, serviceContainer, AdType.IMA_CSAI_LIVE, adViewProvider);
        liveAdPlayer = new LiveAdPlayer(adSurfaceView, adViewProvider);
        liveMediaClock = new LiveMediaClock();
        deviceIsTV = ScreenUtils.isTv(getContext());
        // The cast relies on createAdapter returning an ImaCsaiLiveSessionAdapter.
        sessionAdapter = (ImaCsaiLiveSessionAdapter) getAdapter();
        cuePointManager.addListener(liveAdPlayer);
    }

    @Override
    public DorisPlayerOutput setOutput(DorisPlayerOutput output) {
        this.output = output != null ? output : ExoDoris.DUMMY_PLAYER_OUTPUT;
        return this;
    }

    @Override
    public void prepare(Source source, boolean playWhenReady) {
        // Clears the previous cue and pre-roll state before super.prepare, so events from the new
        // source never see the old break.
        liveAdPlayer.setContentSource(source);
        playingCuePointId = null;
        livePreRollManager = null;

        // on demand video might have pre-roll ad tag
        Uri preRollAdTagUri =
                source.getImaCsaiProperties() != null ? source.getImaCsaiProperties().preRollAdTagUri : null;
        // With a pre-roll tag, cue tracking and content playback stay paused until the ad player
        // hands back to content.
        if (preRollAdTagUri != null) {
            cuePointManager.pause();
            getExoPlayer().pause();
            livePreRollManager = new LivePreRollManager(preRollAdTagUri, source.getResumePosition());
            getExoPlayer().addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    // The listener removes itself on the first playback state change, so the
                    // pre-roll is loaded only once per prepare.
                    getExoPlayer().removeListener(this);

                    // load the pre-roll ads and switch to the ad player
                    livePreRollManager.loadPreRollAds();
                }
            });
        }

        super.prepare(source, playWhenReady);
    }

    @Override
    public boolean onPlay() {
        // Only one of the two players is resumed; during a live ad the content player stays
        // paused.
        if (isPlayingLiveAd()) {
            liveAdPlayer.play();
        } else {
            getExoDoris().play(false);
        }

        cuePointManager.resume();
        // Resuming shifts the clock offset back by the paused time, so the post-break seek target
        // does not jump ahead by the pause length.
        liveMediaClock.onPlayerResumed();

        return true;
    }

    @Override
    public boolean onPause() {
        if (isPlayingLiveAd()) {  // pause ad player only, not content player
            liveAdPlayer.pause();
        } else {
            getExoDoris().pause(false);
        }

        cuePointManager.pause();
        liveMediaClock.onPlayerPaused();

        return true;
    }

    @Override
    public boolean onSeekTo(long positionMs) {
        // Returning true reports the seek as handled even though it is dropped.
        if (isPlayingLiveAd()) {
            Log.i(TAG, "ignore seek while playing ads, positionMs " + positionMs);
            return true;  // user can't seek, keep playing the current ad
        }

        // C.TIME_UNSET goes straight to the player with no cue point adjustment or state reset.
        if (positionMs == C.TIME_UNSET) {
            getExoDoris().seekTo(false, positionMs);
            return true;
        } else if (positionMs < 0 || positionMs > getExoDoris().getDuration()) {
            return true;
        }

        final long adjustedPositionMs = cuePointManager.adjustSeekPosition(positionMs);
        if (adjustedPositionMs != positionMs) {
            Log.i(TAG, "adjust the seek position beyond any cue points, positionMs " + positionMs + " >> "
                    + adjustedPositionMs);
        }
        getExoDoris().seekTo(false, adjustedPositionMs);

        // After the jump, every cue point is reset and any ad player is released. The cue timer is
        // then advanced so a break at the new position can still be prepared.
        cuePointManager.resetAll();
        liveMediaClock.reset();  // refresh current position
        liveAdPlayer.release();  // in case switched to ads at the position
        cuePointManager.mayAdvanceCuePointTimer();
        return true;
    }

    /**
     * liveAdPlayer.isPlaying() is also true for a preloaded player, so it cannot be used here.
     */
    @Override
    public boolean isPlayingAd() {
        // An ad player preloaded for a cue point not yet entered does not count as playing.
        return isPlayingLiveAd();
    }

    @Override
    public ExoPlayer getSecondaryAdPlayer() {
        // Returns the ad player once it exists, which includes a player only preloaded for an
        // upcoming cue point.
        return liveAdPlayer.isPlaying() ? liveAdPlayer.adPlayer.getExoPlayer() : null;
    }

    @Override
    public void dispatchAdEvent(DorisAdEvent event) {
        // Every event leaving this extension is tagged with the live CSAI ad type and the IMA
        // provider.
        event.setAdType(getAdType());
        event.setAdProvider(AdProvider.IMA);

        super.dispatchAdEvent(event);
    }

    @Override
    public BaseAdapter createAdapter() {
        return new ImaCsaiLiveSessionAdapter(this);
    }

    @Override
    public void handleFirstTimeline() {
        AdvertSessionManager sessionManager = new AdvertSessionManager(true, false);
        DorisSessionPolicy sessionPolicy =
                new DorisSessionPolicy(true, true, true, getAdType());
        getCallback().onSessionPrepared(sessionPolicy, sessionManager);
    }

    @Override
    public void handleStop() {
        reset();
    }

    @Override
    public void handleRelease() {
        // The cue point manager is released before the shared reset, which only stops it.
        cuePointManager.release();
        reset();

        output = ExoDoris.DUMMY_PLAYER_OUTPUT;
    }

    private void reset() {
        playingCuePointId = null;
        livePreRollManager = null;
        cuePointManager.stop();
        liveMediaClock.reset();
        liveAdPlayer.setContentSource(null);
        liveAdPlayer.release();  // just in case
    }

    /**
     * dispatch player events to the wrapped/delegate output and handle stream metadata
     */
    @Override
    public void onPlayerEvent(DorisPlayerEvent event) {
        output.onPlayerEvent(event);

        // The event is forwarded to the output first. A cue-in signal ends a break, and any other
        // SCTE-35 signal starts one.
        if (event instanceof DorisPlayerEvent.ManifestScte35SignalChanged) {
            Scte35Signal scte35Signal =
                    ((DorisPlayerEvent.ManifestScte35SignalChanged) event).getScte35Signal();

            if (scte35Signal.isCueIn()) {
                endLiveAds(scte35Signal.getEventId(), scte35Signal.getPresentationTimesUs());
            } else {
                startLiveAds(scte35Signal.getEventId(), scte35Signal.getPresentationTimesUs(),
                        scte35Signal.getPlannedDurationUs());
            }
        }
    }

    @Override
    public void onAdEvent(DorisAdEvent event) {
        output.onAdEvent(event);
    }

    /**
     * Both startLiveAds and endLiveAds are gated on this, so without a mid-roll ad tag, or on
     * non-live content, SCTE-35 signals are ignored.
     */
    private boolean isLiveStart() {
        // mid-roll ad tag uri exists, and live content
        return liveAdPlayer.midRollAdTagUri != null && getExoPlayer().isCurrentMediaItemLive();
    }

    private boolean isPlayingLiveAd() {
        return livePreRollManager != null || playingCuePointId != null;
    }

    private void startLiveAds(String cuePointId, long presentationTimesUs,
                              long plannedDurationUs) {
        // Signals with a non-positive presentation time are dropped. The time is passed to the
        // manager in microseconds and to the session adapter converted to milliseconds.
        if (isLiveStart() && presentationTimesUs > 0) {
            cuePointManager.startLiveAds(cuePointId, presentationTimesUs, plannedDurationUs);
            sessionAdapter.onCuePointStart(cuePointId, DateTimeUtils.usToMs(presentationTimesUs));
        }
    }

    private void endLiveAds(String cuePointId, long presentationTimesUs) {
        if (isLiveStart() && presentationTimesUs > 0) {
            cuePointManager.endLiveAds(cuePointId, presentationTimesUs);
            sessionAdapter.onCuePointEnd(cuePointId, DateTimeUtils.usToMs(presentationTimesUs));
        }
    }

    /**
     * A null cueId marks the pre-roll path; its AdBreakStarted is sent later by LivePreRollManager
     * on the first AdStarted.
     */
    private void processSwitchToAds(String cuePointId) {
        playingCuePointId = cuePointId;

        Log.i(TAG, "switch to ads, " + getPlaybackInfo());
        // Passes the wall-clock position of content at the moment of switching, which is window
        // start plus current position.
        liveMediaClock.onPlayerSwitchToAds(getExoDoris().getWindowStartTime() + getExoDoris().getCurrentPosition());
        getExoPlayer().pause();
        liveAdPlayer.play();

        if (cuePointId != null) {
            dispatchAdEvent(new DorisAdEvent.AdBreakStarted());
        }
    }

    /**
     * Does nothing unless an ad player exists.
     */
    private void processSwitchToContent(boolean withError) {
        if (!liveAdPlayer.isPlaying()) {
            return;
        }

        // Values are read before release, because release clears activeCuePointId.
        final long activeStartWallTimeMs = liveAdPlayer.activeStartWallTimeMs;
        final boolean isActiveCuePointId = liveAdPlayer.isActiveCuePointId(playingCuePointId);
        // cue point state: 4 when ended with error, 3 when played
        final int cuePointState = withError ? 4 : 3;
        cuePointManager.updateCuePointState(liveAdPlayer.activeCuePointId, cuePointState);

        liveAdPlayer.release();

        // Break end, session update, content seek and surface restore happen only when the
        // finished player belongs to the cue point being played.
        if (isActiveCuePointId) {
            dispatchAdEvent(new DorisAdEvent.AdBreakEnded());
            sessionAdapter.onSwitchToContent(activeStartWallTimeMs);
            processSeekContent();

            // show the content player's surface view again
            if (getSurfaceView() != null && deviceIsTV) {
                getSurfaceView().setVisibility(View.VISIBLE);
            }
        }

        // Content resumes in every case. resetPosition clears the clock offset so the next break
        // captures a fresh switch time.
        getExoPlayer().play();
        liveMediaClock.resetPosition();
        Log.i(TAG, "switch to content, " + getPlaybackInfo());
        playingCuePointId = null;
    }

    private long processSeekContent() {
        // Seeks content to where live playback would be now, or to the pre-roll resume point.
        long positionMs = liveMediaClock.getContentPositionMs();

        if (positionMs != TIMELINE_NOT_READY) {
            getExoPlayer().seekTo(positionMs);
        }

        return positionMs;
    }

    /**
     * Returns the language of the first format in the first selected audio group, or null when
     * none is selected. It is used so the ad player prefers the same audio language as content.
     */
    private String getAudioLanguage() {
        for (Tracks.Group group : getExoPlayer().getCurrentTracks().getGroups()) {
            if (group.getType() == C.TRACK_TYPE_AUDIO && group.isSelected()) {
                return group.getMediaTrackGroup().getFormat(0).language;
            }
        }

        return null;
    }

    /**
     * buf is the buffer ahead of the playhead. For example, position 10000 with buffered 25000
     * prints buf 15.0. The current wall-clock time is formatted twice, once for
     * hours:minutes:seconds and once for milliseconds.
     */
    private String getPlaybackInfo() {
        long positionMs = getExoDoris().getCurrentPosition();
        long bufferedPositionMs = getExoDoris().getBufferedPosition();
        long durationMs = getExoDoris().getDuration();
        Date windowStartTime = new Date(getExoDoris().getWindowStartTime());
        Date currentPosition = new Date(windowStartTime.getTime() + positionMs);

        return String.format("playback dur %.1f, buf %.1f, pos %.1f, %tT.%tL, window %tT", durationMs / 1000f,
                (bufferedPositionMs - positionMs) / 1000f, positionMs / 1000f, currentPosition, currentPosition,
                windowStartTime);
    }

    @Override
    public void handleAdSkip() {
        // no-op
    }

    /**
     * Tracks one pre-roll break: its ad tag, the requested resume point, and whether
     * AdBreakStarted has already gone out.
     */
    private class LivePreRollManager {
        private final Uri adTagUri;
        private final long resumePosition;  // in millis
        private boolean emittedStartEvent;

        public LivePreRollManager(Uri adTagUri, long resumePosition) {
            this.adTagUri = adTagUri;
            // Invalid timestamps become -1, which getContentPositionMs treats as no resume point.
            this.resumePosition = Constants.isValidTimeStamp(resumePosition) ? resumePosition : -1;
        }

        public void loadPreRollAds() {
            cuePointManager.pause();
            getExoPlayer().pause();
            liveAdPlayer.load(adTagUri, true);
            processSwitchToAds(null);
        }

        /**
         * Guards against sending AdBreakStarted again when a pre-roll holds several ads, since
         * each one fires AdStarted.
         */
        public void emitStartEvent() {
            if (!emittedStartEvent) {
                emittedStartEvent = true;
                dispatchAdEvent(new DorisAdEvent.AdBreakStarted());
            }
        }

        /**
         * Converts the wall-clock resume time to a window offset, clamped at 0. For example,
         * window start T and resume T+60000 give 60000 before timeline scaling. It returns
         * TIMELINE_NOT_READY while the window start is invalid, and C.TIME_UNSET when there is no
         * resume point.
         */
        public long getContentPositionMs() {
            // for on demand, resumePosition (wall clock timestamp) -> position in window
            if (resumePosition > 0) {
                long windowStartTime = getExoDoris().getWindowStartTime();

                if (!Constants.isValidTimeStamp(windowStartTime)) {
                    return TIMELINE_NOT_READY;
                }

                return getTimelineConverter().scaleSeekbarToTimelineMs(Math.max(0, resumePosition - windowStartTime));
            }

            return C.TIME_UNSET;
        }
    }

    /**
     * Estimates the live content position while ads play. It stores the offset between the
     * wall-clock content position and SystemClock.elapsedRealtime at the switch, and subtracts any
     * time spent paused.
     */
    private final class LiveMediaClock {

        /**
         * Elapsed realtime of the first pause not yet matched by a resume, or C.TIME_UNSET.
         */
        private long pausedRealtimeMs;
        /**
         * Wall-clock content time minus elapsed realtime, taken at the switch to ads; C.TIME_UNSET
         * until then.
         */
        private long elapsedRealtimeOffsetMs;

        public LiveMediaClock() {
            reset();
        }

        public void reset() {
            pausedRealtimeMs = C.TIME_UNSET;
            resetPosition();
        }

        public void resetPosition() {
            elapsedRealtimeOffsetMs = C.TIME_UNSET;
        }

        public long getContentPositionMs() {
            // During a pre-roll the resume point wins over the live estimate.
            if (livePreRollManager != null) {
                return livePreRollManager.getContentPositionMs();
            }

            if (elapsedRealtimeOffsetMs != C.TIME_UNSET) {
                long windowStartTime = getExoDoris().getWindowStartTime();

                if (!Constants.isValidTimeStamp(windowStartTime)) {
                    return TIMELINE_NOT_READY;
                }

                // Example: the switch happens at window position 600000, and 30 s of unpaused time
                // pass, giving position 630000. With duration 700000 the gap of 70000 is over the
                // margin, so it seeks there. With duration 650000 it returns C.TIME_UNSET.
                long nowTimestamp = elapsedRealtimeOffsetMs + SystemClock.elapsedRealtime();
                long contentPositionMs = nowTimestamp - windowStartTime;
                // only seek when the position is more than 25 seconds before the end of the window
                final int windowEndMargin = 25000;

                if (getExoDoris().getDuration() - contentPositionMs > windowEndMargin) {
                    return getTimelineConverter().scaleSeekbarToTimelineMs(Math.max(0, contentPositionMs));
                }
            }

            return C.TIME_UNSET;
        }

        public void onPlayerSwitchToAds(long windowTimestamp) {
            // Only the first switch since the last reset is recorded, so a later switch in the
            // same break does not move the reference.
            if (elapsedRealtimeOffsetMs == C.TIME_UNSET) {
                // window timestamp - elapsed realtime = offset as elapsed time
                elapsedRealtimeOffsetMs = windowTimestamp - SystemClock.elapsedRealtime();
            }
        }

        public void onPlayerPaused() {
            // Repeated pauses keep the earliest pause time.
            if (pausedRealtimeMs == C.TIME_UNSET) {
                pausedRealtimeMs = SystemClock.elapsedRealtime();
            }
        }

        public void onPlayerResumed() {
            // A pause of 10 s lowers the offset by 10000, so the estimated position excludes the
            // paused time. The pause mark is cleared even when no offset exists.
            if (pausedRealtimeMs != C.TIME_UNSET
                    && elapsedRealtimeOffsetMs != C.TIME_UNSET) {
                // delay for a period of paused duration
                long pausedDurationMs = SystemClock.elapsedRealtime() - pausedRealtimeMs;
                elapsedRealtimeOffsetMs -= pausedDurationMs;
            }

            pausedRealtimeMs = C.TIME_UNSET;
        }
    }

    /**
     * Owns the secondary ExoDoris that plays ads over a slate or silence stream. It receives that
     * player's ad events and the cue point callbacks, and drives switches between ads and content.
     */
    private class LiveAdPlayer implements DorisPlayerOutput, LiveCuePointManager.Listener {

        private final SurfaceView adSurfaceView;
        private final AdViewProvider adViewProvider;
        private Uri midRollAdTagUri;
        private Uri midRollSlateUri;

        private ExoDoris adPlayer;
        /**
         * True between entering and exiting the active cue point; an AdEnded outside it ends the
         * break.
         */
        private boolean isInCueBreak;
        /**
         * Set when the ad break finished or failed while the cue point is still open, so the
         * player is now on slate content.
         */
        private boolean isPlayingSlate;
        private String activeCuePointId;
        private long activeStartWallTimeMs;

        public LiveAdPlayer(SurfaceView adSurfaceView, AdViewProvider adViewProvider) {
            this.adSurfaceView = adSurfaceView;
            this.adViewProvider = adViewProvider;
            isInCueBreak = false;
            isPlayingSlate = false;
        }

        @Override
        public void onAdEvent(DorisAdEvent event) {
            // Marker changes and unknown events are dropped. AdLoaded only updates the session
            // adapter and is not forwarded.
            if (event instanceof DorisAdEvent.AdMarkersChanged ||
                    event instanceof DorisAdEvent.Unknown
            ) {
                // ignore
            } else if (event instanceof DorisAdEvent.AdBreakStarted) {
                Log.i(TAG, "ad break started");

                // During a pre-roll a PREPARED state is sent to the output, because content has
                // not yet reported it.
                if (livePreRollManager != null) {
                    // mock event
                    output.onPlayerEvent(new DorisPlayerEvent.StateChanged(State.PREPARED));
                }
            } else if (event instanceof DorisAdEvent.AdBreakEnded) {
                Log.i(TAG, "ad break ended");

                // A normal end passes false and an Error passes true, which sets the cue point
                // state to played (3) or ended with error (4).
                playAdSlate(false);
                sessionAdapter.updateStateOnBreakEnd();
            } else if (event instanceof DorisAdEvent.Error) {
                playAdSlate(true);
                dispatchAdEvent(event);
            } else if (event instanceof DorisAdEvent.AdStarted) {
                DorisAdIndexInfo indexInfo = null;
                DorisAdEvent.AdStarted adStarted = (DorisAdEvent.AdStarted) event;
                DorisAdInfo adInfo = adStarted.getAdInfo();

                if (adInfo != null && adInfo.getOverlayInfo() != null) {
                    indexInfo = adInfo.getOverlayInfo().getIndexInfo();
                }

                sessionAdapter.updateStateOnAdStartEnd(true, activeStartWallTimeMs, indexInfo);
                Log.i(TAG, getAdInfo(adStarted) + " started");

                if (livePreRollManager != null) {
                    livePreRollManager.emitStartEvent();
                }

                dispatchAdEvent(event);
            } else if (event instanceof DorisAdEvent.AdEnded) {
                sessionAdapter.updateStateOnAdStartEnd(false, activeStartWallTimeMs,
                        ((DorisAdEvent.AdEnded) event).getIndexInfo());
                Log.i(TAG, getAdInfo((DorisAdEvent.AdEnded) event) + " ended");
                dispatchAdEvent(event);

                // live pre-roll ad break start event is triggered at onAdEvent(AdStarted),
                // so does break end
                if (livePreRollManager == null && !isInCueBreak) {
                    // post ad break
                    processSwitchToContent(false);
                    cuePointManager.resume();
                }
            } else if (event instanceof DorisAdEvent.AdProgress) {
                dispatchAdEvent(event);
            } else if (event instanceof DorisAdEvent.AdLoaded) {
                sessionAdapter.updateStateOnAdLoaded(activeStartWallTimeMs,
                        (DorisAdEvent.AdLoaded) event);
            } else {
                dispatchAdEvent(event);
            }
        }

        @Override
        public void onCuePointPrepareEvent(String cuePointId, long startTimeUs, long durationUs) {
            // Preloads the mid-roll player ahead of the cue point, so entering it only has to
            // start playback.
            activeCuePointId = cuePointId;
            activeStartWallTimeMs = DateTimeUtils.usToMs(startTimeUs);
            preload(durationUs);
        }

        @Override
        public void onCuePointEnterEvent(String cuePointId) {
            // Entry is ignored while a break is already playing or when the cue point is not the
            // one preloaded.
            if (playingCuePointId == null && isActiveCuePointId(cuePointId)) {
                isInCueBreak = true;
                isPlayingSlate = false;
                processSwitchToAds(cuePointId);
            }
        }

        @Override
        public void onCuePointExitEvent(String cuePointId) {
            if (ObjectUtils.areEqual(playingCuePointId, cuePointId) && isActiveCuePointId(cuePointId)) {
                isInCueBreak = false;

                // If the slate is already showing, content resumes at once. Otherwise the cue
                // manager is paused and AdEnded finishes the switch.
                if (isPlayingSlate) {  // already ended
                    processSwitchToContent(false);
                } else {
                    // wait for on ad ended callback
                    Log.i(TAG, "cue in and then wait the playing ad finish");
                    cuePointManager.pause();
                }
            }
        }

        public void setContentSource(Source source) {
            midRollAdTagUri = source == null ? null : source.getMidRollAdTagUri();
            midRollSlateUri = source != null ? source.getMidRollSlateUri() : null;
        }

        public void preload(long durationUs) {
            // durationUs is not used
            load(midRollAdTagUri, false);
        }

        /**
         * A null ad tag leaves the current player untouched. Otherwise any previous ad player is
         * released first, because only one is kept.
         */
        public void load(Uri adTagUri, boolean prepareForPreRoll) {
            if (adTagUri == null) {
                return;
            }

            if (adPlayer != null) {
                adPlayer.release();  // release previous ad player
            }

            // The ad tag is attached as an ads configuration to the slate or silence stream, and
            // the IMA CSAI extension plays the ads over it.
            Uri contentUri = midRollSlateUri != null ? midRollSlateUri : SourceBuilder.CSAI_SILENCE_URI;
            MediaItem.Builder mediaItemBuilder = new MediaItem.Builder()
                    .setUri(contentUri)
                    .setAdsConfiguration(new MediaItem.AdsConfiguration.Builder(adTagUri).build());
            Source source = new SourceBuilder()
                    .setUrl(contentUri.toString())
                    .setMediaItemBuilder(mediaItemBuilder)
                    .setAdGlobalSettings(getExoDoris().getAdGlobalSettings())
                    .setShouldPlayWhenReady(prepareForPreRoll)
                    .build();
            adPlayer = new ExoDorisBuilder(getContext())
                    .setSurfaceView(adSurfaceView)
                    .setPreferredAudioLanguage(getAudioLanguage())
                    .build();
            adPlayer.setDorisExtension(new ExoDorisImaCsaiExtension(adPlayer, getServiceContainer(), adViewProvider));
            dispatchAdEvent(new DorisAdEvent.AdLoading());
            // The output is set before load, so the new player's events reach onAdEvent from the
            // start.
            adPlayer.setOutput(this);
            adPlayer.load(source);
        }

        public boolean isPlaying() {
            return adPlayer != null;
        }

        public void play() {
            if (adPlayer != null) {
                if (adSurfaceView != null) {
                    adSurfaceView.setVisibility(View.VISIBLE);
                }

                // On TV the content surface is hidden so the ad surface shows.
                if (getSurfaceView() != null && deviceIsTV) {
                    // hide content player's surface view to show ad surface view
                    getSurfaceView().setVisibility(View.GONE);
                }

                adPlayer.play();
            }
        }

        public void pause() {
            if (adPlayer != null) {
                adPlayer.pause();
            }
        }

        public void stop() {
            if (adPlayer != null) {
                adPlayer.stop();
            }
        }

        public void release() {
            // Clears break flags and the active cue point, but keeps activeStartWallTimeMs.
            if (adPlayer != null) {
                if (adSurfaceView != null) {
                    adSurfaceView.setVisibility(View.GONE);
                }

                adPlayer.release();
                adPlayer = null;
                isInCueBreak = false;
                isPlayingSlate = false;
                activeCuePointId = null;
            }
        }

        public boolean isActiveCuePointId(String cuePointId) {
            return ObjectUtils.areEqual(activeCuePointId, cuePointId);
        }

        private void playAdSlate(boolean contentError) {
            // For a pre-roll, the manager is cleared only after processSwitchToContent, because
            // that seek reads the resume point from it.
            if (livePreRollManager != null) {  // pre-roll break
                // release ad player first, then resume ad marker tracker
                processSwitchToContent(contentError);
                cuePointManager.resume();
                livePreRollManager = null;
            } else {  // mid-roll / post-roll break
                isPlayingSlate = true;
                // Without a slate URI, content resumes straight away. Otherwise the slate keeps
                // playing until the cue point exits.
                if (midRollSlateUri == null) {
                    processSwitchToContent(contentError);
                }
            }
        }

        private String getAdInfo(DorisAdEvent.AdIdsEvent adEvent) {
            DorisAdIds adIds = adEvent.getAdIds();
            // Missing ad ids give an empty id in the log text.
            String adIdStr = adIds == null ? "" : adIds.getAdId();

            return "ad (" + adIdStr + ")";
        }
    }
}

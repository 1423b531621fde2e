package com.alletec.doris;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;

import androidx.media3.common.C;
import com.alletec.doris.analytics.playback.PlaybackStats;
import com.alletec.doris.common.ad.AdGlobalSettings;
import com.alletec.doris.common.ad.sdk.AdvertBreak;
import com.alletec.doris.common.ad.sdk.AdvertNonLinearClip;
import com.alletec.doris.common.ad.sdk.AdvertSessionManager;
import com.alletec.doris.datasaver.BandwidthPolicy;
import com.alletec.doris.entity.Queue;
import com.alletec.doris.entity.QueueItem;
import com.alletec.doris.entity.Source;
import com.alletec.doris.entity.Track;
import com.alletec.doris.entity.VideoType;
import com.alletec.doris.trackselection.DorisTrackPreferences;

import java.util.List;

/**
 * Many methods here have default bodies that do nothing or return a fixed value. An implementation
 * only gets that behaviour if it overrides them.
 */
public interface SimpleDorisPlayer {

    void setOutput(DorisPlayerOutput output);

    /**
     * @return whether the player is stopped.
     */
    default boolean isStopped() {
        // By default this reports false even after stop(). An implementation must override it for
        // callers to see the stopped state.
        return false;
    }

    void release();

    /**
     * Sets a listener of ad events.
     *
     * @param listener a listener of ad events.
     */
    void setAdEventListener(AdvertSessionManager.EventListener listener);

    /**
     * Removes a listener of ad events.
     *
     * @param listener a listener of ad events.
     */
    void removeAdEventListener(AdvertSessionManager.EventListener listener);

    /**
     * Does nothing by default.
     */
    default void prepare() {
    }

    /**
     * Triggers reloading of the current source.
     */
    default void reload() {
    }

    /**
     * Load {@link Source}
     *
     * @param source a new {@link Source}
     */
    default void load(Source source) {
    }


    /**
     * Load {@link Source}
     *
     * @param source    a new {@link Source}
     * @param autoStart start playing after {@link Source} loaded
     */
    default void load(Source source, boolean autoStart) {
    }

    /**
     * Load {@link Source} with extra parameters; by default the parameters are ignored.
     *
     * @param source a new {@link Source}
     * @param bundle extra load parameters
     */
    default void load(Source source, Bundle bundle) {
        // The bundle is dropped and the call goes to load(Source). That method is itself a no-op
        // unless overridden, so overriding only this method still loses the bundle.
        load(source);
    }

    /**
     * The resume position is set before play() so that the play() call sees it. Swapping the two
     * steps would start playback from the old position.
     */
    default void restart() {
        // getCurrentVideoType() must not return null here, or restart throws before anything is
        // changed.
        if (getCurrentVideoType().isLive()) {
            // Unset resume position
            setResumePosition(C.TIME_UNSET);
        } else {
            setResumePosition(0L);
        }
        play();
    }

    /**
     * Selects track.
     *
     * @param track a {@link Track}.
     */
    void selectTrack(Track track);

    /**
     * Sets {@link BandwidthPolicy}.
     */
    default void setBandwidthPolicy(BandwidthPolicy bandwidthPolicy) {
    }


    /**
     * Gets {@link BandwidthPolicy}.
     */
    default BandwidthPolicy getBandwidthPolicy() {
        // This matches the default setBandwidthPolicy, which stores nothing.
        return BandwidthPolicy.DEFAULT;
    }

    /**
     * Sets playback speed.
     *
     * @param speed playback speed.
     */
    default void setPlaybackSpeed(float speed) {
        //NOOP
    }

    /**
     * Gets playback speed.
     *
     * @return playback speed.
     */
    default float getPlaybackSpeed() {
        // Normal speed is returned no matter what setPlaybackSpeed was given, because the default
        // setter does nothing.
        return 1.0f;
    }

    /**
     * Gets ad global settings
     *
     * @return ad global settings
     */
    AdGlobalSettings getAdGlobalSettings();

    /**
     * Returns all tracks.
     *
     * @return tracks.
     */
    List<Track> getTracks();

    /**
     * Gets track preferences.
     *
     * @return {@link DorisTrackPreferences}.
     */
    DorisTrackPreferences getTrackPreferences();

    /**
     * Returns a currently selected audio track.
     *
     * @return a currently selected audio track.
     */
    Track getSelectedAudioTrack();

    /**
     * Returns a currently selected subtitle track.
     *
     * @return a currently selected subtitle track.
     */
    Track getSelectedSubtitleTrack();

    /**
     * @return playhead time for stream only time
     */
    long getPlayheadTimeFromStreamTime(long streamTime);

    /**
     * @return stream only time for playhead time
     */
    long getStreamTimeFromPlayheadTime(long playheadTime);

    /**
     * @return content only time for stream time without ads
     */
    default long getContentTimeFromStreamTime(long streamTime) {
        // The one-argument form always leaves stream ads out (withAds = false).
        return getContentTimeFromStreamTime(streamTime, false);
    }

    /**
     * @return content only time for stream time
     * @param withAds whether stream ads are taken into account
     */
    long getContentTimeFromStreamTime(long streamTime, boolean withAds);

    /**
     * @return  default {@link SurfaceView}
     */
    default SurfaceView getSurfaceView() {
        // Null means there is no surface view, so callers must check before using it.
        return null;
    }

    /**
     * @return stream only time for content only time without ads
     */
    default long getStreamTimeFromContentTime(long contentTime) {
        // Ads are left out here, the same as in getContentTimeFromStreamTime(long).
        return getStreamTimeFromContentTime(contentTime, false);
    }

    /**
     * @return stream only time for content only time
     * @param withAds whether stream ads are taken into account
     */
    long getStreamTimeFromContentTime(long contentTime, boolean withAds);

    /**
     * Sets the position to resume playback from.
     */
    default void setResumePosition(long metadataOffsetMs) {
    }

    /**
     * Gets the preview image at the given point.
     */
    default Bitmap requestPreviewImage(long positionMs) {
        // Null means no preview is available for that position.
        return null;
    }

    /**
     * Moves source to the default position.
     */
    void seekToDefaultPosition();

    /**
     * Moves source to the specified position.
     *
     * @param position The seek position, in milliseconds.
     */
    void seekTo(long position);

    /**
     * Seeks forward.
     */
    void seekForward();

    /**
     * Seeks back.
     */
    void seekBack();

    /**
     * Moves content by positionDeltaMs.
     */
    void seekBy(long positionDeltaMs);

    /**
     * Starts or resumes playback.
     */
    void play();

    /**
     * Pauses playback.
     */
    void pause();

    /**
     * Stops playback.
     */
    void stop();

    /**
     * @return Whether player is now playing an ad break.
     */
    boolean isPlayingAd();

    /**
     * Skips an ad break if possible
     */
    void skipAd();

    /**
     * @return Returns current ad breaks.
     */
    List<AdvertBreak> getAdBreaks();

    /**
     * @return Returns current non linear ad adverts.
     */
    List<AdvertNonLinearClip> getNonLinearAdverts();

    /**
     * @return the current ad break.
     */
    AdvertBreak getCurrentAdBreak();

    /**
     * @return The duration, in milliseconds.
     */
    long getDuration();

    /**
     * @return The duration of the current content, in milliseconds.
     */
    long getContentDuration();

    /**
     * @return The stream duration, in milliseconds.
     * @param withAds whether stream ads are taken into account
     */
    long getStreamDuration(boolean withAds);

    /**
     * @return The stream duration without ads, in milliseconds.
     */
    default long getStreamDuration() {
        // Ads are left out, so this can be shorter than getStreamDuration(true).
        return getStreamDuration(false);
    }

    /**
     * @return The current position, in milliseconds.
     */
    long getCurrentPosition();

    /**
     * @return The content position, in milliseconds.
     */
    long getContentPosition();

    /**
     * @return The stream position, in milliseconds.
     * @param withAds whether stream ads are taken into account
     */
    long getStreamPosition(boolean withAds);

    /**
     * @return The stream position without ads, in milliseconds.
     */
    default long getStreamPosition() {
        // Ads are left out, the same as in the other no-argument stream getters.
        return getStreamPosition(false);
    }

    /**
     * @return The buffered position, in milliseconds.
     */
    long getBufferedPosition();

    /**
     * @return The buffered content position, in milliseconds.
     */
    long getContentBufferedPosition();

    /**
     * @return The buffered stream position, in milliseconds.
     * @param withAds whether stream ads are taken into account
     */
    long getStreamBufferedPosition(boolean withAds);

    /**
     * @return The buffered stream position without ads, in milliseconds.
     */
    default long getStreamBufferedPosition() {
        // Ads are left out, the same as in getStreamPosition().
        return getStreamBufferedPosition(false);
    }

    /**
     * @return The window start time of the current seekable range.
     */
    long getWindowStartTime();

    /**
     * @return player analytics
     */
    default PlaybackStats requestPlaybackStats() {
        // A shared EMPTY instance is returned instead of null, so callers need no null check.
        return PlaybackStats.EMPTY;
    }

    /**
     * @return internal play queue
     */
    default Queue<QueueItem> getQueue() {
        // A shared EMPTY queue is returned. That fits hasNext and hasPrevious returning false by
        // default.
        return Queue.EMPTY;
    }

    /**
     * @return current video type
     */
    VideoType getCurrentVideoType();

    /**
     * Play from a queue entry by its id
     * @param nsid an id of the queue entry
     */
    default void playFromQueue(String nsid) {
    }

    /**
     * @return Returns {@code true} if there is a next item in the queue
     */
    default boolean hasNext() {
        // Kept consistent with playNext, which does nothing by default.
        return false;
    }

    /**
     * @return Returns {@code true} if this queue contains previous item
     */
    default boolean hasPrevious() {
        // Kept consistent with playPrevious, which does nothing by default.
        return false;
    }

    /**
     * Play next item from queue if presented
     */
    default void playNext() {
    }

    /**
     * Play previous item from queue if presented
     */
    default void playPrevious() {
    }

    /**
     * Activate media session
     */
    default void activateMediaSession() {
    }

    /**
     * Deactivate media session
     */
    default void deactivateMediaSession() {
    }

    /**
     * Sets the id of the ad stream session the current ads belong to
     */
    default void setStreamSessionId(String streamId) {
    }
}

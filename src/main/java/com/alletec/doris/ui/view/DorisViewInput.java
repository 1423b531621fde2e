package com.alletec.doris.ui.view;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.media3.common.text.Cue;

import com.alletec.doris.analytics.playback.PlaybackStats;
import com.alletec.doris.chromecast.CastState;
import com.alletec.doris.entity.DorisAdChoicesInfo;
import com.alletec.doris.entity.DorisAdOverlayInfo;
import com.alletec.doris.entity.DorisAdProgress;
import com.alletec.doris.entity.Queue;
import com.alletec.doris.entity.Track;
import com.alletec.doris.ui.view.viewmodels.DorisViewModel;

import java.util.List;

/**
 * Input interface for the doris player view, contains methods that manage the player and update the ui.
 */
public abstract class DorisViewInput {

    /**
     * The view model is passed in once and shared with subclasses through the final field below.
     */
    public DorisViewInput(DorisViewModel viewModel) {
        this.viewModel = viewModel;
    }
    /**
     * Final, so a view input stays bound to one view model for its whole life.
     */
    public final DorisViewModel viewModel;

    /**
     * Use to show preparing state.
     */
    public abstract void showPreparing();

    /**
     * Use to show buffering state.
     */
    public abstract void showLoading();

    /**
     * Use to hide buffering state.
     */
    public abstract void hideLoading();

    /**
     * Use to show prepared (ready) state.
     */
    public abstract void showPrepared();

    /**
     * Use to show playing state.
     */
    public abstract void showPlaying();

    /**
     * Use to show pause state.
     */
    public abstract void showPaused();

    /**
     * Use to show stopped state.
     */
    public void showStopped() {
        // The state is reset before the preparing UI is shown, so a stopped player looks like a
        // freshly preparing one. Overrides should keep this order.
        viewModel.reset();
        showPreparing();
    }

    /**
     * Use to show restart state.
     */
    public abstract void showRestart();

    /**
     * Use to update player position.
     */
    public abstract void updatePosition(long position, long totalBufferedDuration, long duration, long liveOffset);

    /**
     * Use to update list of tracks available.
     * @param tracks list of available tracks.
     */
    public abstract void updateTracks(List<Track> tracks);

    /**
     * Use to update queue.
     */
    public abstract void updatePlaylist(Queue queue);

    /**
     * Use to update aspect ratio.
     */
    public abstract void updateAspectRatio(float aspectRatio);

    /**
     * Use to open player shutter.
     */
    public abstract void openShutter();

    /**
     * Use to close player shutter.
     */
    public abstract void closeShutter();

    /**
     * Use to show cast ui controls.
     */
    public abstract void showCastUi(CastState state);

    /**
     * Use to show error message.
     */
    public abstract void showError(String title, String description);

    /**
     * Cues to render as subtitles. Callers replace the whole list on each call.
     */
    public abstract void showCues(List<androidx.media3.common.text.Cue> cues);

    public abstract void updatePlaybackStats(PlaybackStats stats);

    public abstract void onIsPlayingChanged(boolean isPlaying);

    /**
     * Start and end of the playable timeline, in milliseconds.
     */
    public abstract void onTimelineReady(long startPositionMs, long endPositionMs);

    /**
     * Use to show ad progress.
     * @param adProgress ad progress.
     */
    public abstract void onAdProgress(DorisAdProgress adProgress);

    /**
     * Use to show ad choices clicked.
     */
    public abstract void onAdChoicesClicked(DorisAdChoicesInfo adChoicesInfo);

    /**
     * Use to show ad was ended.
     * Indicates that it is time to hide ad ui.
     */
    public abstract void onAdEnded();

    /**
     * Use to show ad was skipped.
     */
    public void onAdSkipped() {
    }

    /**
     * Use to show ad was started.
     */
    public void onAdStarted(DorisAdOverlayInfo overlayInfo) {
    }

    /***
     * Use to show when an ad break has started.
     */
    public abstract void onAdBreakStarted();

    /***
     * Use to show when an ad break has ended.
     */
    public abstract void onAdBreakEnded();

    /**
     * Use to show ad was paused.
     */
    public abstract void onAdPause();

    /**
     * Use to show ad was resumed.
     */
    public abstract void onAdResume();

    /**
     * Use to show ad breaks were changed.
     */
    public abstract void onAdMarkersChanged(long[] adBreaksTimesMs, boolean[] playedAdBreaks);

    /**
     * Use to show preview thumbnail while seeking
     */
    public abstract void showPreviewImage(Bitmap image, long duration);

    /**
     * Use to get component context.
     * @return the context of the [android.view.View].
     */
    public abstract Context getContext();

    /**
     * Lifecycle hooks that every subclass must implement, even if only as no-ops.
     */
    public abstract void onDestroy();

    public abstract void onStop();

    public abstract void onStart();


    /**
     * Optional hook. Subclasses override it only when their UI must change in picture-in-picture.
     */
    public void updatePictureInPictureMode(boolean isInPictureInPictureMode) {
        //no-op by default
    }
}

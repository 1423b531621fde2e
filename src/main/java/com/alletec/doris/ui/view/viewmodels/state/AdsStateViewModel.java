package com.alletec.doris.ui.view.viewmodels.state;

import com.alletec.doris.entity.DorisAdInfo;
import com.alletec.doris.entity.DorisAdMarkers;
import com.alletec.doris.entity.DorisAdProgress;
import com.alletec.doris.ui.view.viewmodels.base.BaseViewModel;
import com.alletec.doris.ui.view.viewmodels.base.ResettableViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds ad playback state for the player UI.
 */
public class AdsStateViewModel extends BaseViewModel implements ResettableViewModel {

    /**
     * Interface definition for a callback to be invoked when ad state is updated in
     * {@link AdsStateViewModel}.
     */
    public interface OnChangeListener {
        default void onAdsStateViewModelChanged() {
        }
    }

    /**
     * Whether an ad is playing.
     */
    public boolean isAdPlaying = false;

    /**
     * Current ad information.
     */
    public DorisAdInfo playingAdInfo;

    /**
     * Current ad progress information.
     */
    public DorisAdProgress adProgress;

    /**
     * Ad markers for timing the bar.
     */
    public DorisAdMarkers adMarkers;

    /**
     * Listeners are called in the order they were added. Adding the same listener twice makes it
     * run twice, and one remove call drops only one of the two entries.
     */
    private final List<OnChangeListener> changeListeners = new ArrayList<>();

    /**
     * Sets whether an ad is playing.
     */
    public void setAdPlaying(boolean playing) {
        ensureMainThread();

        isAdPlaying = playing;

        notifyChanged();
    }

    /**
     * Sets playing ad information.
     */
    public void setPlayingAdInfo(DorisAdInfo adInfo) {
        ensureMainThread();

        playingAdInfo = adInfo;

        notifyChanged();
    }

    /**
     * Sets ad progress information.
     */
    public void setAdProgress(DorisAdProgress adProgress) {
        this.adProgress = adProgress;

        notifyChanged();
    }

    /**
     * Sets ad markers information.
     */
    public void setAdMarkers(DorisAdMarkers adMarkers) {
        this.adMarkers = adMarkers;

        notifyChanged();
    }

    /**
     * Add a callback to be invoked when ad state is updated in
     * {@link AdsStateViewModel}.
     */
    public void addOnChangeListener(OnChangeListener listener) {
        changeListeners.add(listener);
    }

    /**
     * Remove a callback to be invoked when ad state is updated from
     * {@link AdsStateViewModel}.
     */
    public void removeOnChangeListener(OnChangeListener listener) {
        changeListeners.remove(listener);
    }

    // Notifies change listeners. Called when playingAdInfo, adProgress, adMarkers, and isAdPlaying change.
    private void notifyChanged() {
        // This loop walks the live list, so a listener must not add or remove listeners inside its
        // callback, or the iterator throws ConcurrentModificationException.
        for (OnChangeListener adsStateViewModelChangeListener : changeListeners) {
            adsStateViewModelChangeListener.onAdsStateViewModelChanged();
        }
    }

    /**
     * Resets the state of an ended ad break, keeping the ad markers.
     */
    public void resetAdBreakEnded() {
        // Listeners are not notified and the thread is not checked here. The ad markers are kept
        // so the bar can still show upcoming breaks.
        isAdPlaying = false;
        adProgress = null;
        playingAdInfo = null;
    }

    @Override
    public void reset() {
        ensureMainThread();

        // This clears the ad break state first and then the markers, so every field ends at its
        // initial value. No listener is notified.
        resetAdBreakEnded();
        adMarkers = null;
    }
}

/*
 * Public flags with defaults, plus a listener list. Writing a field notifies nobody; callers call
 * notifyChanged afterwards. Each listener then gets the force flag to decide whether to
 * re-announce the view state.
 */
package com.alletec.doris.ui.view.viewmodels.mutable;

import com.alletec.doris.ui.view.viewmodels.base.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches of the player UI. The fields are set directly; callers then call notifyChanged() so the
 * views redraw.
 */
@SuppressWarnings("WeakerAccess")
public class TogglesViewModel extends BaseViewModel {

    /**
     * The defaults apply until a caller overwrites them.
     */
    public boolean isAutoPlayNextEnabled = true;
    public boolean isPlaylistUiEnabled = true;
    public boolean isNowPlayingVisible = true;
    public boolean isTitleOnFullscreenVisible = true;
    public boolean isSettingsButtonVisible = true;
    public boolean isFullScreenButtonVisible = true;
    public boolean isShareButtonVisible = false;
    public boolean isCloseButtonVisible = false;
    public boolean isCloseButtonIconChevron = false;
    public boolean isDefaultSettingsViewEnabled = true;
    public boolean isPlaybackQualityChangeAllowed = true;
    public boolean isWatchFromStartMarkerEnabled = true;
    public boolean isTapToSwitchTimeLabelFormatEnabled = true;
    public boolean isEpgLiveTimePatternEnabled = false;
    public boolean isDevSettingsEnabled = false;
    public boolean isNerdStatsEnabled = false;
    public boolean hideLiveAdCountDown = false;
    public boolean isAnnotationsButtonVisible = false;
    public boolean isEpgButtonVisible = false;
    public boolean isInfoButtonVisible = false;
    public boolean isStatsButtonVisible = false;
    public boolean isWatchlistButtonVisible = false;
    public boolean isFavouriteButtonVisible = false;
    public boolean isFavourite = false;

    /**
     * An ArrayList, so a listener added twice is called twice, and each remove drops one
     * occurrence.
     */
    private final List<OnChangeListener> listeners = new ArrayList<>();

    public void addOnChangeListener(OnChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnChangeListener(OnChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * The same as notifyChanged(false): listeners redraw without re-announcing the state.
     */
    public void notifyChanged() {
        notifyChanged(false);
    }

    /** With forceNotifyStateChange, listeners that track the view state re-announce it. */
    public void notifyChanged(boolean forceNotifyStateChange) {
        // Iterates a copy, so a listener may add or remove listeners during the call without a
        // ConcurrentModificationException. Listeners added this way are first called on the next
        // notification.
        for (OnChangeListener listener : new ArrayList<>(listeners)) {
            listener.onTogglesViewModelChanged(forceNotifyStateChange);
        }
    }

    public interface OnChangeListener {
        /**
         * A default no-op, so implementing the interface alone has no effect.
         */
        default void onTogglesViewModelChanged(boolean forceNotifyStateChange) {
        }
    }
}

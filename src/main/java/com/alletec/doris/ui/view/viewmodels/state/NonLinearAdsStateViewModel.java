package com.alletec.doris.ui.view.viewmodels.state;

import com.alletec.doris.common.ad.AdGlobalSettings;
import com.alletec.doris.common.ad.sdk.AdvertNonLinearClip;
import com.alletec.doris.ui.view.viewmodels.base.BaseViewModel;
import com.alletec.doris.ui.view.viewmodels.base.ResettableViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Non-Linear ad overlay UI manager.
 */
public class NonLinearAdsStateViewModel extends BaseViewModel implements ResettableViewModel {

    /**
     * Interface definition for a callback to be invoked when UI is notified in
     * {@link NonLinearAdsStateViewModel}.
     */
    public interface OnChangeListener {
        default void onNonLinearAdsStateViewModelChanged(){
        }
    }
    /**
     * Global settings for Non-Linear ads.
     */
    public AdGlobalSettings adGlobalSettings;

    /**
     * Current Non-Linear ad advert information.
     */
    public AdvertNonLinearClip[] advertNonLinearClips;

    /**
     * Whether the pause ad is showing.
     */
    public boolean isPauseAdShowing = false;

    /**
     * Current pause ad index.
     */
    public int pauseAdIndex = 0;

    private final List<OnChangeListener> changeListeners = new ArrayList<>();

    /**
     * Sets the global settings for Non-Linear ads.
     */
    public void setAdGlobalSettings(AdGlobalSettings adGlobalSettings) {
        ensureMainThread();

        this.adGlobalSettings = adGlobalSettings;

        notifyChanged();
    }

    /**
     * Sets the Non-Linear ad advert clips information.
     */
    public void setAdvertNonLinearClips(AdvertNonLinearClip[] advertNonLinearClips) {
        ensureMainThread();

        this.advertNonLinearClips = advertNonLinearClips;

        notifyChanged();
    }

    /**
     * Increments the pause ad index.
     */
    public void incrementPauseAdIndex() {
        ensureMainThread();

        // A null clip array counts as empty.
        int adsCount = advertNonLinearClips == null ? 0 : advertNonLinearClips.length;

        if (adsCount == 0) {
            // The value -1 means there is no current clip. The next increment after clips arrive
            // moves the index to 0 in both modes: -1 + 1 = 0, and 0 % count = 0.
            pauseAdIndex = -1;

            notifyChanged();
            return;
        }

        if (adGlobalSettings != null && adGlobalSettings.isLoopPauseAdsEnabled) {
            // Loop
            pauseAdIndex = ++pauseAdIndex % adsCount;
        } else {
            // Without looping, stop advancing once past the last ad
            if (pauseAdIndex < adsCount) {
                // The index stops at adsCount, one past the last clip. With 3 clips it goes 0, 1,
                // 2, 3, 3, and at 3 getCurrentNonLinearClip returns null.
                ++pauseAdIndex;
            }
        }

        notifyChanged();
    }

    /**
     * Gets the current Non-Linear ad clip
     * @return the current {@link AdvertNonLinearClip}, or {@code null} if there is none
     */
    public AdvertNonLinearClip getCurrentNonLinearClip() {
        // This returns null while settings are unset or pause ads are disabled, whatever the index
        // is.
        if (adGlobalSettings == null || !adGlobalSettings.isPauseAdsEnabled || pauseAdIndex < 0) {
            return null;
        }

        int adsCount = advertNonLinearClips == null ? 0 : advertNonLinearClips.length;
        // This covers the one-past-the-end index that the non-looping increment stops at, and a
        // clip array that shrank after the index advanced.
        if (pauseAdIndex >= adsCount || advertNonLinearClips == null) {
            return null;
        }

        return advertNonLinearClips[pauseAdIndex];
    }

    /**
     * Add a callback to be invoked when NonLinear ad is updated in
     * {@link NonLinearAdsStateViewModel}.
     */
    public void addOnChangeListener(OnChangeListener listener) {
        changeListeners.add(listener);
    }

    /**
     * Remove a callback to be invoked when NonLinear ad is updated from
     * {@link NonLinearAdsStateViewModel}.
     */
    public void removeOnChangeListener(OnChangeListener listener) {
        changeListeners.remove(listener);
    }

    private void notifyChanged() {
        for (OnChangeListener changeListener : changeListeners) {
            changeListener.onNonLinearAdsStateViewModelChanged();
        }
    }

    @Override
    public void reset() {
        ensureMainThread();

        // The index goes back to 0 rather than -1, so the first clip becomes current again once
        // settings and clips are set. Listeners are not notified.
        adGlobalSettings = null;
        advertNonLinearClips = null;
        isPauseAdShowing = false;
        pauseAdIndex = 0;
    }
}

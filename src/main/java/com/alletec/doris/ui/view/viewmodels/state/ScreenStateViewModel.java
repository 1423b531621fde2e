package com.alletec.doris.ui.view.viewmodels.state;

import com.alletec.doris.ui.view.viewmodels.base.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Stores information on layout direction and orientation of the device.
 */
public class ScreenStateViewModel extends BaseViewModel {

    /**
     * Interface definition for a callback to be invoked when screen state is updated in
     * {@link ScreenStateViewModel}.
     */
    public interface OnChangeListener {
        default void onDisplayTypeChanged(DisplayType oldValue, DisplayType newValue) {
        }
    }

    /**
     * Whether the device layout direction is right-to-left.
     */
    public boolean isLayoutDirectionRtl = false;
    public boolean isLandscape = false;

    /**
     * Whether the app is in Picture in Picture Mode.
     */
    public boolean isInPictureInPictureMode = false;

    /**
     * Display type requested while in Picture in Picture Mode that has not been applied yet.
     */
    @Nullable
    public DisplayType pendingDisplayType = null;

    /**
     * The current display type.
     * @see DisplayType The different display types
     */
    public DisplayType displayType = DisplayType.REGULAR;

    /**
     * Listeners run in the order they were added. They must not add or remove listeners inside the
     * callback.
     */
    private final List<ScreenStateViewModel.OnChangeListener> changeListeners = new ArrayList<>();

    /**
     * This starts with the REGULAR display type and a left-to-right layout.
     */
    public ScreenStateViewModel() {
    }

    /**
     * Initializes view model with the max display flag and the device layout direction.
     * @param   isMaxDisplayType        {@code true} if the display type is
     *                                  {@link DisplayType#MAX}, {@code false} for
     *                                  {@link DisplayType#REGULAR}.
     * @param   isLayoutDirectionRtl    {@code true} if the device layout direction is RTL.
     */
    public ScreenStateViewModel(boolean isMaxDisplayType, boolean isLayoutDirectionRtl) {
        this.displayType = isMaxDisplayType ? DisplayType.MAX : DisplayType.REGULAR;
        this.isLayoutDirectionRtl = isLayoutDirectionRtl;
    }

    /**
     * Sets whether the app is in Picture in Picture Mode.
     * @param inPictureInPictureMode    {@code true} if the app is in Picture in Picture Mode,
     *                                  {@code false} otherwise.
     */
    public void setInPictureInPictureMode(boolean inPictureInPictureMode) {
        ensureMainThread();

        // Leaving Picture in Picture here neither applies pendingDisplayType nor notifies
        // listeners. Both happen only through setDisplayType.
        this.isInPictureInPictureMode = inPictureInPictureMode;
    }

    /**
     * Sets the display type without forcing it ({@code false} forced).
     * @param displayType   Display type to be set.
     */
    public void setDisplayType(DisplayType displayType) {
        setDisplayType(displayType, false);
    }

    /**
     * Sets the display type. When forcing the display type it will be set even when the app is
     * in Picture in Picture Mode.
     * @param displayType   Display type to be set.
     * @param force         {@code true} to force the display type, {@code false} otherwise
     */
    public void setDisplayType(DisplayType displayType, boolean force) {
        ensureMainThread();

        // In Picture in Picture an unforced request is only remembered, and the last one wins.
        // displayType stays as it is and listeners are not called.
        if (isInPictureInPictureMode && !force) {
            pendingDisplayType = displayType;
            return;
        }

        // Any applied change, forced or not, drops the pending request, so an older request cannot
        // replace this one later.
        pendingDisplayType = null;

        DisplayType oldDisplayType = this.displayType;
        this.displayType = displayType;

        // Listeners are called even when the old and new types are equal, so they must tolerate
        // repeat values.
        notifyDisplayTypeChanged(oldDisplayType, this.displayType);
    }

    /**
     * Add a callback to be invoked when the player screen state is updated in
     * {@link ScreenStateViewModel}. When the change listeners are notified,
     * they will receive the old and the new display type.
     */
    public void addOnChangeListener(ScreenStateViewModel.OnChangeListener listener) {
        changeListeners.add(listener);
    }

    /**
     * Remove a callback to be invoked when player screen state is updated from
     * {@link ScreenStateViewModel}.
     */
    public void removeOnChangeListener(ScreenStateViewModel.OnChangeListener listener) {
        changeListeners.remove(listener);
    }

    // Notifies change listeners. Called when display type changed.
    private void notifyDisplayTypeChanged(DisplayType oldValue, DisplayType newValue) {
        for (ScreenStateViewModel.OnChangeListener listener : changeListeners) {
            listener.onDisplayTypeChanged(oldValue, newValue);
        }
    }
}

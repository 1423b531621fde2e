package com.alletec.doris.ui.view.viewmodels.state;

import com.alletec.doris.ui.view.viewmodels.base.BaseViewModel;
import com.alletec.doris.ui.view.viewmodels.base.ResettableViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores information on countdown acting as a view model for UI.
 */
public class CountdownStateViewModel extends BaseViewModel implements ResettableViewModel {

    /**
     * Interface definition for a callback to be invoked when countdown is updated in
     * {@link CountdownStateViewModel}.
     */
    public interface OnChangeListener {
        default void onCountdownViewModelChanged() {
        }
    }

    /**
     * Listeners run in the order they were added. A listener added twice runs twice.
     */
    private final List<OnChangeListener> listeners = new ArrayList<>();

    /**
     * Whether a countdown is active.
     */
    public boolean isActive = false;

    /**
     * Timestamp for the scheduled countdown in milliseconds.
     */
    public long scheduledAtMs = 0;

    /**
     * Add a callback to be invoked when countdown is updated in
     * {@link CountdownStateViewModel}.
     */
    public void addOnChangeListener(CountdownStateViewModel.OnChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove a callback to be invoked when countdown is updated from
     * {@link CountdownStateViewModel}.
     */
    public void removeOnChangeListener(CountdownStateViewModel.OnChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Update countdown information.
     */
    public void update(boolean isActive, long scheduledAtMs) {
        // Both fields are written before any listener runs, so listeners never see a new flag
        // paired with an old timestamp.
        this.isActive = isActive;
        this.scheduledAtMs = scheduledAtMs;

        notifyChanged();
    }

    @Override
    public void reset() {
        // This restores the initial values without notifying listeners.
        isActive = false;
        scheduledAtMs = 0;
    }

    private void notifyChanged() {
        // Listeners must not add or remove listeners inside the callback, because the live list is
        // being iterated.
        for (OnChangeListener CountdownListener : listeners) {
            CountdownListener.onCountdownViewModelChanged();
        }
    }
}

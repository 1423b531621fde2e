/*
 * Holds the current ExternalPlugins object, which may be null, and tells registered listeners when
 * it changes or is cleared. Listeners are called in the order they were added, and one added twice
 * is called twice.
 */
package com.alletec.doris.ui.view.viewmodels.mutable;

import com.alletec.doris.ui.plugins.ExternalPlugins;
import com.alletec.doris.ui.view.viewmodels.base.BaseViewModel;
import com.alletec.doris.ui.view.viewmodels.base.ResettableViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public class ExternalPluginsViewModel extends BaseViewModel implements ResettableViewModel {

    private ExternalPlugins plugins;
    private final List<OnChangeListener> listeners = new ArrayList<>();

    public ExternalPluginsViewModel(ExternalPlugins plugins) {
        this.plugins = plugins;
    }

    public ExternalPluginsViewModel() {
        this(null);
    }

    public ExternalPlugins getPlugins() {
        return plugins;
    }

    /**
     * Notifies only when the new value differs by Objects.equals. Passing null twice, or an equal
     * plugins object, fires nothing.
     */
    public void setPlugins(ExternalPlugins plugins) {
        if (!Objects.equals(this.plugins, plugins)) {
            this.plugins = plugins;
            notifyChanged();
        }
    }

    public void addOnChangeListener(OnChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnChangeListener(OnChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        for (OnChangeListener listener : listeners) {
            listener.onExternalPluginsViewModelChanged();
        }
    }

    @Override
    public void reset() {
        // Unlike setPlugins, this notifies even if plugins was already null.
        plugins = null;
        notifyChanged();
    }

    public interface OnChangeListener {
        default void onExternalPluginsViewModelChanged() {}
    }
}

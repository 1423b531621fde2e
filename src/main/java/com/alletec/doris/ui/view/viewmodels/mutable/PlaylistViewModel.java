/*
 * Holds the current playback queue, which may be null, and answers whether a previous or next item
 * exists around the queue's head index. Listeners are told when notifyChanged is called, including
 * by reset.
 */
package com.alletec.doris.ui.view.viewmodels.mutable;

import com.alletec.doris.entity.Queue;
import com.alletec.doris.entity.QueueItem;
import com.alletec.doris.ui.view.viewmodels.base.BaseViewModel;
import com.alletec.doris.ui.view.viewmodels.base.ResettableViewModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class PlaylistViewModel extends BaseViewModel implements ResettableViewModel {

    /**
     * Public and writable by any holder; assigning it does not notify listeners until
     * notifyChanged is called.
     */
    public Queue<? extends QueueItem> queue;
    private final List<OnChangeListener> listeners = new ArrayList<>();

    public PlaylistViewModel(Queue<? extends QueueItem> queue) {
        this.queue = queue;
    }

    public PlaylistViewModel() {
        this(null);
    }

    public void addOnChangeListener(OnChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnChangeListener(OnChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        for (OnChangeListener listener : listeners) {
            listener.onPlaylistViewModelChanged();
        }
    }

    /**
     * Needs a non-empty queue with head index above zero. For example, with three items, head 0
     * gives false and head 1 gives true.
     */
    public boolean hasPreviousVideo() {
        if (!hasPlaylist()) return false;
        return queue != null && queue.getHeadIndex() > 0;
    }

    /**
     * With three items, head 1 gives true and head 2 gives false. A negative head, such as -1,
     * also gives false.
     */
    public boolean hasNextVideo() {
        if (!hasPlaylist()) return false;
        return queue != null && queue.getHeadIndex() >= 0 && queue.getHeadIndex() < queue.getItems().size() - 1;
    }

    /**
     * Gives null when there is no previous item; otherwise gives the item just before the head.
     * With head 2, that is the item at index 1.
     */
    public QueueItem getPreviousPlaylistItem() {
        if (!hasPreviousVideo()) return null;
        return queue.getItems().get(queue.getHeadIndex() - 1);
    }

    public QueueItem getNextPlaylistItem() {
        if (!hasNextVideo()) return null;
        return queue.getItems().get(queue.getHeadIndex() + 1);
    }

    public boolean hasPlaylist() {
        return queue != null && !queue.getItems().isEmpty();
    }

    @Override
    public void reset() {
        // Notifies even when the queue was already null.
        queue = null;
        notifyChanged();
    }

    public interface OnChangeListener {
        default void onPlaylistViewModelChanged() {}
    }
}

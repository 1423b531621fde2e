/*
 * Holds one pending tracking call as an unchangeable download id, session id and action, with
 * value equality so that a list can find and remove an item equal to one it was given.
 */
package com.telrorix.shield.downloads.logging;

import java.util.Objects;

/** A download tracking call the backend has not yet accepted. */
public class LogQueueItem {

    public enum DownloadAction {
        DOWNLOADED,
        DELETED
    }

    public final String downloadId;
    public final String sessionId;
    public final DownloadAction action;

    public LogQueueItem(String downloadId, String sessionId, DownloadAction action) {
        this.downloadId = downloadId;
        this.sessionId = sessionId;
        this.action = action;
    }

    /**
     * All three fields must match, and the ids may be null on both sides; the same download and
     * session with a different action is a different item.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LogQueueItem)) {
            return false;
        }
        LogQueueItem other = (LogQueueItem) o;
        return Objects.equals(downloadId, other.downloadId) && Objects.equals(sessionId, other.sessionId)
                && action == other.action;
    }

    @Override
    public int hashCode() {
        return Objects.hash(downloadId, sessionId, action);
    }
}

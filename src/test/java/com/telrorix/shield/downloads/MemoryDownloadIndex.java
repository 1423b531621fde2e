/*
 * Holds media3 downloads in a map keyed by request id, so reads keep the order in which ids were
 * first put. Every public method locks the index. The bulk updates copy the current values, build
 * a new Download with one field changed, and put it back under the same id. getDownloads filters
 * into a list when it is called, so its cursor does not see later changes.
 */
package com.telrorix.shield.downloads;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadCursor;
import androidx.media3.exoplayer.offline.WritableDownloadIndex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** media3's download index kept in memory: Robolectric's SQLite has no Arm library. */
public final class MemoryDownloadIndex implements WritableDownloadIndex {

    /**
     * Putting an id that is already present replaces its Download but keeps its original place in
     * the order.
     */
    private final Map<String, Download> downloads = new LinkedHashMap<>();

    @Override
    public synchronized Download getDownload(String id) {
        return downloads.get(id);
    }

    @Override
    public synchronized DownloadCursor getDownloads(int... states) {
        List<Download> found = new ArrayList<>();
        for (Download download : downloads.values()) {
            // Passing no states matches every download. Otherwise one equal state is enough:
            // getDownloads(STATE_QUEUED, STATE_DOWNLOADING) returns downloads in either state.
            boolean match = states.length == 0;
            for (int state : states) {
                match |= download.state == state;
            }
            if (match) {
                found.add(download);
            }
        }
        return new DownloadCursor() {
            private int position = -1;

            @Override
            public Download getDownload() {
                return found.get(position);
            }

            @Override
            public int getCount() {
                return found.size();
            }

            @Override
            public int getPosition() {
                return position;
            }

            @Override
            public boolean moveToPosition(int p) {
                // Clamps the position to -1..size. With three rows, moveToPosition(5) leaves
                // position 3 and returns false, and moveToPosition(-4) leaves -1.
                position = Math.max(-1, Math.min(p, found.size()));
                return position >= 0 && position < found.size();
            }

            @Override
            public boolean isClosed() {
                return false;
            }

            // Nothing is held open, so close does nothing and isClosed stays false.
            @Override
            public void close() {
            }
        };
    }

    @Override
    public synchronized void putDownload(Download download) {
        downloads.put(download.request.id, download);
    }

    @Override
    public synchronized void removeDownload(String id) {
        downloads.remove(id);
    }

    @Override
    public synchronized void setDownloadingStatesToQueued() {
        replaceStates(Download.STATE_DOWNLOADING, Download.STATE_QUEUED);
    }

    @Override
    public synchronized void setStatesToRemoving() {
        // Walks a copy of the values because each putDownload writes into the map being read.
        for (Download d : new ArrayList<>(downloads.values())) {
            // Every download, terminal ones included, becomes STATE_REMOVING with its other fields
            // kept.
            putDownload(new Download(d.request, Download.STATE_REMOVING, d.startTimeMs, d.updateTimeMs,
                    d.contentLength, d.stopReason, d.failureReason));
        }
    }

    @Override
    public synchronized void setStopReason(int stopReason) {
        for (Download d : new ArrayList<>(downloads.values())) {
            setStopReason(d.request.id, stopReason);
        }
    }

    @Override
    public synchronized void setStopReason(String id, int stopReason) {
        Download d = downloads.get(id);
        // Unknown ids are left alone, and so are downloads in a terminal state, completed or
        // failed.
        if (d != null && !d.isTerminalState()) {
            putDownload(new Download(d.request, d.state, d.startTimeMs, d.updateTimeMs, d.contentLength,
                    stopReason, d.failureReason));
        }
    }

    private void replaceStates(int from, int to) {
        for (Download d : new ArrayList<>(downloads.values())) {
            if (d.state == from) {
                putDownload(new Download(d.request, to, d.startTimeMs, d.updateTimeMs, d.contentLength,
                        d.stopReason, d.failureReason));
            }
        }
    }
}

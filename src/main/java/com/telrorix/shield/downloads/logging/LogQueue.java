package com.telrorix.shield.downloads.logging;

import java.util.ArrayList;
import java.util.List;

/** The queued tracking calls, oldest first; stored as JSON by LogQueueManager. */
public class LogQueue {

    public List<LogQueueItem> items = new ArrayList<>();

    public void add(LogQueueItem item) {
        items.add(item);
    }

    public void remove(LogQueueItem item) {
        items.remove(item);
    }
}

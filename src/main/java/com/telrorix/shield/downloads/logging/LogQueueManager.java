/*
 * Persists a queue of log items as one JSON string under a single key in app-private shared
 * preferences, so it outlives the process. Every change reads the whole queue, edits it in memory
 * and writes it all back while holding this object's lock, so two changes made through the same
 * instance cannot overwrite each other.
 */
package com.telrorix.shield.downloads.logging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class LogQueueManager {

    private final SharedPreferences sharedPreferences;
    private final Gson gson;

    public LogQueueManager(Context context) {
        sharedPreferences = context.getSharedPreferences("logQueue", Context.MODE_PRIVATE);
        gson = new Gson();
    }

    public synchronized void add(LogQueueItem logQueueItem) {
        LogQueue logQueue = getLogQueue();
        logQueue.add(logQueueItem);

        sharedPreferences.edit().putString("keyLogQueue", gson.toJson(logQueue)).apply();
    }

    public synchronized LogQueue getLogQueue() {
        String json = sharedPreferences.getString("keyLogQueue", null);

        // With nothing stored yet, a new empty queue is returned instead of null.
        return json == null ? new LogQueue() : gson.fromJson(json, LogQueue.class);
    }

    public synchronized void remove(LogQueueItem logQueueItem) {
        LogQueue logQueue = getLogQueue();
        logQueue.remove(logQueueItem);

        sharedPreferences.edit().putString("keyLogQueue", gson.toJson(logQueue)).apply();
    }
}

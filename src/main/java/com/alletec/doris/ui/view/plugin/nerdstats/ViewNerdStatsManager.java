/*
 * Polls an output for stats on a fixed interval through a Handler. start cancels any pending
 * request, asks the output once right away and then reposts itself every intervalMs until stop
 * removes the callback.
 */
package com.alletec.doris.ui.view.plugin.nerdstats;

import android.os.Handler;

public class ViewNerdStatsManager {

    public interface Output {
        default void onRequestNerdStats() {}
    }

    /**
     * The default output does nothing, so polling is harmless before setOutput is called.
     */
    private Output output = new Output() {

    };

    private final Runnable runnable = this::requestNerdStats;

    private final long intervalMs;
    private final Handler handler;

    public ViewNerdStatsManager(long intervalMs) {
        this.intervalMs = intervalMs;
        handler = new Handler();
    }

    public void setOutput(Output output) {
        this.output = output;
    }

    public void start() {
        stop();
        requestNerdStats();
    }

    public void stop() {
        handler.removeCallbacks(runnable);
    }

    // Asks the output for stats and schedules the next request.
    private void requestNerdStats() {
        output.onRequestNerdStats();
        handler.postDelayed(runnable, intervalMs);
    }
}

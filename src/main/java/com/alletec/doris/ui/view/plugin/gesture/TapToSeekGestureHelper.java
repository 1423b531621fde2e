/*
 * Groups taps that come within 300 ms of each other into one seek and reports its start, running
 * total and end. Each counted tap adds or subtracts one interval from seekTimeMillis. A runnable
 * that is rescheduled on every tap ends the seek 300 ms after the last tap and resets the
 * counters. Without includeSingleTap, the first tap only arms the group, so seeking begins on the
 * second tap.
 */
package com.alletec.doris.ui.view.plugin.gesture;

import android.os.Handler;

import com.alletec.doris.entity.SeekInterval;

public class TapToSeekGestureHelper {

    private static final long TIME_OUT_MS = 300;

    public interface Listener {

        void onSeekStarted();

        void onSeekTimeChanged(long seekTimeMs, long offsetMs);

        void onSeekEnded(long seekTimeMs);
    }

    private final Listener listener;
    private final boolean includeSingleTap;
    private SeekInterval seekInterval;
    private final Runnable runnable;
    private final Handler handler;

    private long lastTapTime;
    private int tapCount;
    private long seekTimeMillis;
    private boolean seekStarted;

    public TapToSeekGestureHelper(Listener listener, SeekInterval seekInterval, boolean includeSingleTap) {
        this.listener = listener;
        this.seekInterval = seekInterval;
        this.includeSingleTap = includeSingleTap;
        // A Handler built with no arguments uses the calling thread's Looper, so the helper must
        // be created on a thread that has one, such as the main thread.
        this.handler = new Handler();
        this.runnable = () -> {
            if (seekStarted) {
                listener.onSeekEnded(seekTimeMillis);
            }
            tapCount = 0;
            seekTimeMillis = 0;
            seekStarted = false;
        };
    }

    public void updateSeekInterval(SeekInterval seekInterval) {
        this.seekInterval = seekInterval;
    }

    public void onTap(long tapTime, int direction) {
        if (tapCount == 0 && !includeSingleTap) {
            lastTapTime = tapTime;
            seekTimeMillis = 0;
            tapCount++;
            handler.postDelayed(runnable, TIME_OUT_MS);
            return;
        }

        // A second tap that comes too late is dropped, and tapCount 0 makes the next tap arm a new
        // group.
        if (tapTime - lastTapTime > TIME_OUT_MS && !includeSingleTap) {
            tapCount = 0;
            return;
        }
        handler.removeCallbacks(runnable);

        lastTapTime = tapTime;

        // direction -1 rewinds, 1 seeks forward
        long seekInterval = direction == -1
                ? this.seekInterval.getSeekBackwardIntervalMs()
                : this.seekInterval.getSeekForwardIntervalMs();

        // Example with 10000 ms intervals: right, right, left taps. The first tap arms the group;
        // the second gives a total of 10000 with an offset of 10000; the third gives a total of 0
        // with an offset of -10000.
        seekTimeMillis += direction * seekInterval;
        if (!seekStarted) {
            listener.onSeekStarted();
            seekStarted = true;
        }
        listener.onSeekTimeChanged(seekTimeMillis, direction * seekInterval);
        handler.postDelayed(runnable, TIME_OUT_MS);
    }

}

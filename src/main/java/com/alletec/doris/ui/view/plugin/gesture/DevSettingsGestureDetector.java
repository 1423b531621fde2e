/*
 * Detects a rapid run of taps and tells the listener to enable developer settings. Only
 * ACTION_DOWN counts, and a gap over 400 ms restarts the run.
 */
package com.alletec.doris.ui.view.plugin.gesture;

import android.view.MotionEvent;

public class DevSettingsGestureDetector {

    private static final int TARGET_TAP_COUNT = 7;
    private static final int TIMEOUT_MS = 400;

    public interface Listener {

        void onEnableDevSettings();
    }

    private final Listener listener;
    private long lastTapTime;
    private int tapCount;

    public DevSettingsGestureDetector(Listener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        // The first tap only records its time, so tapCount counts the taps after it. Eight taps,
        // each within 400 ms of the one before, fire the listener. Zeroing lastTapTime afterwards
        // makes the next tap start a fresh run.
        if (lastTapTime == 0 || event.getEventTime() - lastTapTime > TIMEOUT_MS) {
            tapCount = 0;
            lastTapTime = event.getEventTime();
            return false;
        }

        tapCount++;
        lastTapTime = event.getEventTime();

        if (tapCount == TARGET_TAP_COUNT) {
            lastTapTime = 0;
            listener.onEnableDevSettings();
            return true;
        }

        return false;
    }

}

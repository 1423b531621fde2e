/*
 * Reports each pinch direction once per stretch of scaling. A scale factor above 1.05 reports
 * pinch-out and one below 0.95 reports pinch-in. Further steps in the same direction are ignored
 * until the direction flips or a step with a factor of exactly 1 clears it.
 */
package com.alletec.doris.ui.view.plugin.gesture;

import android.view.ScaleGestureDetector;

public class PinchGestureDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public interface PinchGestureListener {
        void onPinchOut();
        void onPinchIn();
    }

    private final PinchGestureListener listener;
    private int pinchDirection = 0;

    public PinchGestureDetector(PinchGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();

        if (scaleFactor == 1f) {
            pinchDirection = 0;
            return true;
        }

        // Factors between 0.95 and 1.05 leave pinchDirection unchanged, so small jitter neither
        // fires a callback nor resets the direction.
        if (scaleFactor > 1.05) {
            if (pinchDirection > 0) {
                return true;
            }
            pinchDirection = 1;
            listener.onPinchOut();
        } else if (scaleFactor < 0.95) {
            if (pinchDirection < 0) {
                return true;
            }
            pinchDirection = -1;
            listener.onPinchIn();
        }
        return true;
    }
}

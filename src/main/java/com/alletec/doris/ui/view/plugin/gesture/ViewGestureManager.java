/*
 * Sends each touch event to three detectors, for single taps, pinches and tap-to-seek, and
 * forwards their results to one replaceable Output whose methods all default to doing nothing. It
 * also keeps the seek detector in step with the player. View-state changes pass straight through
 * to it. Ad start and end events switch both seek directions off and back on. Changes to the
 * display type or the ad state turn seeking on only for a regular or max display with no ad
 * playing.
 */
package com.alletec.doris.ui.view.plugin.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.alletec.doris.ui.utils.DisplayTypeUtils;
import com.alletec.doris.ui.view.plugin.viewstate.StateChangingEvent;
import com.alletec.doris.ui.view.plugin.viewstate.ViewState;
import com.alletec.doris.ui.view.plugin.viewstate.ViewStateListener;
import com.alletec.doris.ui.view.viewmodels.DorisViewModel;
import com.alletec.doris.ui.view.viewmodels.state.AdsStateViewModel;
import com.alletec.doris.ui.view.viewmodels.state.DisplayType;
import com.alletec.doris.ui.view.viewmodels.state.ScreenStateViewModel;

public class ViewGestureManager implements ViewStateListener, ScreenStateViewModel.OnChangeListener, AdsStateViewModel.OnChangeListener {

    public interface Output {
        default void onTap(MotionEvent event) {

        }
        default void onPinchOut() {

        }
        default void onPinchIn() {

        }
        default void onSeekStarted() {

        }
        default void onSeekTimeChanged(long seekTimeMs, long offsetMs) {

        }
        default void onSeekEnded(long seekTimeMs) {

        }
    }

    /**
     * An empty default implementation means callbacks that arrive before setOutput are discarded,
     * and no null checks are needed.
     */
    private Output output = new Output() {
    };

    private final GestureDetector.SimpleOnGestureListener simpleGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // GestureDetector hands onSingleTapConfirmed the tap's down event, so this check
            // passes for ordinary taps.
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            output.onTap(event);
            return true;
        }
    };

    /**
     * The pinch and seek adapters read the output field at call time, so a later setOutput takes
     * effect without rebuilding the detectors.
     */
    private final PinchGestureDetector pinchGestureDetector = new PinchGestureDetector(new PinchGestureDetector.PinchGestureListener() {

        @Override
        public void onPinchOut() {
            output.onPinchOut();
        }

        @Override
        public void onPinchIn() {
            output.onPinchIn();
        }
    });

    private final TapToSeekGestureHelper.Listener seekGestureListener = new TapToSeekGestureHelper.Listener() {
        @Override
        public void onSeekStarted() {
            output.onSeekStarted();
        }

        @Override
        public void onSeekTimeChanged(long seekTimeMs, long offsetMs) {
            output.onSeekTimeChanged(seekTimeMs, offsetMs);
        }

        @Override
        public void onSeekEnded(long seekTimeMs) {
            output.onSeekEnded(seekTimeMs);
        }
    };

    private final GestureDetector tapGestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private final TapToSeekGestureDetector seekGestureDetector;

    private final DorisViewModel viewModel;

    /**
     * Registering with both view models routes their changes into updateSeekGestureDetection.
     * Until the first such change, seek detection keeps its default of enabled.
     */
    public ViewGestureManager(Context context, DorisViewModel viewModel) {
        tapGestureDetector = new GestureDetector(context, simpleGestureListener);
        scaleGestureDetector = new ScaleGestureDetector(context, pinchGestureDetector);
        seekGestureDetector = new TapToSeekGestureDetector(context, seekGestureListener);
        this.viewModel = viewModel;
        viewModel.screenStateViewModel.addOnChangeListener(this);
        viewModel.adsStateViewModel.addOnChangeListener(this);
    }

    public void setOutput(Output output) {
        this.output = output;
    }

    /**
     * Every event reaches all three detectors, in the order tap, seek, scale, with no
     * short-circuit. One quick tap on the right half can therefore reach onTap after the
     * single-tap confirmation delay and also arm the seek helper.
     */
    public void onTouchEvent(MotionEvent event) {
        tapGestureDetector.onTouchEvent(event);
        seekGestureDetector.onTouchEvent(event);
        scaleGestureDetector.onTouchEvent(event);
    }

    public void enableRewindSeekGestureDetection(boolean enabled) {
        seekGestureDetector.enableRewind(enabled);
    }

    public void enableForwardSeekGestureDetection(boolean enabled) {
        seekGestureDetector.enableForward(enabled);
    }

    public void enableSeekGestureDetection(boolean enabled){
        seekGestureDetector.setEnabled(enabled);
    }

    @Override
    public void onStateChanged(ViewState state) {
        seekGestureDetector.onStateChanged(state);
    }

    @Override
    public void onStateChangingEvent(StateChangingEvent event) {
        // Events are compared by identity against their INSTANCE objects. These per-direction
        // flags are separate from the overall enabled flag set by updateSeekGestureDetection, so a
        // seek tap needs both.
        if (event == StateChangingEvent.AdStarted.INSTANCE) {
            enableForwardSeekGestureDetection(false);
            enableRewindSeekGestureDetection(false);
        } else if (event == StateChangingEvent.AdEnded.INSTANCE) {
            enableForwardSeekGestureDetection(true);
            enableRewindSeekGestureDetection(true);
        }
    }

    @Override
    public void onDisplayTypeChanged(DisplayType previousDisplayType, DisplayType displayType) {
        updateSeekGestureDetection();
    }

    @Override
    public void onAdsStateViewModelChanged() {
        updateSeekGestureDetection();
    }

    private void updateSeekGestureDetection() {
        DisplayType displayType = viewModel.screenStateViewModel.displayType;
        boolean isAdPlaying = viewModel.adsStateViewModel.isAdPlaying;
        // Example: a regular display with isAdPlaying true turns seek taps off entirely, and the
        // same display with no ad playing turns them back on.
        boolean isRegular = DisplayTypeUtils.isRegularOrMax(displayType);
        enableSeekGestureDetection(isRegular && !isAdPlaying);
    }
}

/*
 * Filters touches into left-half and right-half taps for tap-to-seek and hands them to a helper
 * with 10000 ms intervals and single-tap seeking turned off. A tap is passed on only when the
 * detector is enabled, when the view state is Controls, UiHidden, Seeking or FastSeeking, when the
 * finger stayed within the system touch slop, and when the direction for the tapped half is
 * enabled.
 */
package com.alletec.doris.ui.view.plugin.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.alletec.doris.entity.SeekInterval;
import com.alletec.doris.ui.view.plugin.viewstate.ViewState;
import com.alletec.doris.utils.ScreenUtils;

public class TapToSeekGestureDetector {

    /**
     * Starts at None, which is not an accepted state, so taps are ignored until onStateChanged
     * delivers an accepted one.
     */
    private ViewState state = ViewState.None.INSTANCE;
    private boolean rewindEnabled = true;
    private boolean forwardEnabled = true;
    private boolean enabled = true;
    private final float touchSlop;
    private float initialTouchX;
    private float initialTouchY;

    private final TapToSeekGestureHelper seekGestureHelper;

    public TapToSeekGestureDetector(Context context, TapToSeekGestureHelper.Listener listener) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        SeekInterval seekInterval = new SeekInterval(10000, 10000);
        seekGestureHelper = new TapToSeekGestureHelper(listener, seekInterval, false);
    }

    public void onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return;
        }
        if (!state.isOneOf(ViewState.Controls.INSTANCE, ViewState.UiHidden.INSTANCE, ViewState.Seeking.INSTANCE, ViewState.FastSeeking.INSTANCE)) {
            return;
        }
        // Only the down and the final up or cancel matter; movement is judged solely by the
        // distance between those two points.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialTouchX = Math.abs(event.getRawX());
                initialTouchY = Math.abs(event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float deltaX = Math.abs(initialTouchX - Math.abs(event.getRawX()));
                float deltaY = Math.abs(initialTouchY - Math.abs(event.getRawY()));
                // A finger that ends farther than touchSlop from its down point on either axis
                // counts as a drag, and no seek tap is sent. A cancel that ends within the slop
                // still counts as a tap.
                if (deltaX > touchSlop || deltaY > touchSlop) {
                    return;
                }
                // 1 seeks forward (right half of the screen), -1 rewinds (left half)
                int direction = (int) event.getX() > ScreenUtils.getScreenWidth() / 2 ? 1 : -1;
                if (direction == 1 && !forwardEnabled) {
                    return;
                }
                if (direction == -1 && !rewindEnabled) {
                    return;
                }
                // The event's uptime timestamp lets the helper group nearby taps into one seek.
                seekGestureHelper.onTap(event.getEventTime(), direction);
                break;
        }
    }

    public void onStateChanged(ViewState state) {
        this.state = state;
    }

    public void enableRewind(boolean enabled) {
        this.rewindEnabled = enabled;
    }

    public void enableForward(boolean enabled) {
        this.forwardEnabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

/*
 * Counts started activities to detect a return from the background. When a stop brings the count
 * to zero outside a configuration change, wentToBackground is set. The next start that brings the
 * count back to one clears the flag and calls the listener with that activity. The other lifecycle
 * callbacks do nothing.
 */
package com.telrorix.shield.downloads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Tells its listener when the app comes back from the background: the first activity started after every
 * activity had stopped.
 */
public class AppForegroundHelper implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundStateChangedListener {
        void onAppBackFromBackground(Context context);
    }

    private final ForegroundStateChangedListener listener;
    private int startedActivities;
    private boolean wentToBackground;

    public AppForegroundHelper(ForegroundStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // The flag keeps the app's very first start from counting as a return.
        if (startedActivities == 1 && wentToBackground) {
            wentToBackground = false;
            listener.onAppBackFromBackground(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // Rotation stops then restarts the activity; without this check it would look like a trip
        // to the background.
        if (startedActivities == 0 && !activity.isChangingConfigurations()) {
            wentToBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

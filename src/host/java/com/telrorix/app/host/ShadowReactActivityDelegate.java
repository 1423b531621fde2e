package com.telrorix.app.host;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactActivityDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * React Native's part: the delegate starts React Native's native runtime and the JS app in the launcher
 * activity. On the JVM host there is no JS app to show; the activity's own code runs, the delegate does nothing.
 */
@Implements(ReactActivityDelegate.class)
public class ShadowReactActivityDelegate {

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onDestroy() {
    }

    @Implementation
    protected void onUserLeaveHint() {
    }

    @Implementation
    protected void onWindowFocusChanged(boolean hasFocus) {
    }

    @Implementation
    protected void onConfigurationChanged(Configuration newConfig) {
    }

    @Implementation
    protected boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Implementation
    protected boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Implementation
    protected boolean onBackPressed() {
        return false;
    }

    @Implementation
    protected boolean onNewIntent(Intent intent) {
        return false;
    }
}

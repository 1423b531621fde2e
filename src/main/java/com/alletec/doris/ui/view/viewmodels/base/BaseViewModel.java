/*
 * Base for view models; ensureMainThread throws IllegalStateException unless called on the main
 * looper's thread.
 */
package com.alletec.doris.ui.view.viewmodels.base;

import android.os.Looper;

public class BaseViewModel {

    protected void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("View model should only be accessed from the UI thread.");
        }
    }
}

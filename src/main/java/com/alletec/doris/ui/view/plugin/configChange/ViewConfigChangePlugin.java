/*
 * Turns configuration changes into a landscape-or-not rotation callback for a single registered
 * output; changes are dropped while no output is set.
 */
package com.alletec.doris.ui.view.plugin.configChange;

import android.content.res.Configuration;

import androidx.media3.common.util.Log;

public class ViewConfigChangePlugin {

    public interface Output {

        void onRotation(boolean isLandscape);
    }

    private static final String TAG = ViewConfigChangePlugin.class.getName();

    private Output output;

    public ViewConfigChangePlugin() {
        Log.d(TAG, "ViewConfigChangePlugin created.");
    }

    public void setOutput(Output output) {
        this.output = output;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Every configuration change reaches the output, not only rotations, and a portrait or
        // undefined orientation both map to false.
        if (output != null)
            output.onRotation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }
}

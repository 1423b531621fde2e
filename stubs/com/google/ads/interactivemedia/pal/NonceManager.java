// Stand-in for Google's PAL SDK (com.google.ads.interactivemedia.pal; play-services-pal is not
// served on Maven Central): the members the project calls.
// Holds one nonce and reports the playback signals PAL would send for it (here: to the log).
package com.google.ads.interactivemedia.pal;

import android.util.Log;
import android.view.MotionEvent;

public class NonceManager {
    private static final String TAG = "PAL";
    private final String nonce;
    private boolean playing;

    NonceManager(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }

    public void sendPlaybackStart() {
        playing = true;
        Log.d(TAG, "playback start");
    }

    /** Ignored unless playback has started. */
    public void sendPlaybackEnd() {
        if (!playing) {
            return;
        }
        playing = false;
        Log.d(TAG, "playback end");
    }

    public void sendAdClick() {
        Log.d(TAG, "ad click");
    }

    public void sendAdTouch(MotionEvent event) {
        if (event != null) {
            Log.d(TAG, "ad touch " + MotionEvent.actionToString(event.getAction()));
        }
    }
}

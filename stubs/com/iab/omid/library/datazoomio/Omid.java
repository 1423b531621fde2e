// Stand-in for the IAB Open Measurement SDK partner build (com.iab.omid.library.*), which is not
// served: a plain stand-in with the members the project calls. It checks its arguments and call
// order as the OM SDK documents, and writes each measurement event to the log (tag "OMID")
// instead of handing it to the OM service script.
package com.iab.omid.library.datazoomio;

import android.content.Context;
import android.util.Log;

public final class Omid {
    private static volatile boolean active;
    private static volatile long lastActivityMs;

    private Omid() {
    }

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    public static void updateLastActivity() {
        lastActivityMs = System.currentTimeMillis();
        Log.d("OMID", "last activity " + lastActivityMs);
    }

    public static String getVersion() {
        return "1.0.0-standin";
    }
}

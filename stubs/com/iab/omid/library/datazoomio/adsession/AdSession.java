// Stand-in for the IAB Open Measurement SDK partner build (com.iab.omid.library.*), which is not
// served: a plain stand-in with the members the project calls. It checks its arguments and call
// order as the OM SDK documents, and writes each measurement event to the log (tag "OMID")
// instead of handing it to the OM service script.
package com.iab.omid.library.datazoomio.adsession;

import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Session state lives in package-visible flags that AdEvents and MediaEventsAccess read and set.
 * start and finish each take effect once, and finish drops the ad view and obstructions, after
 * which view calls are ignored. checkActive throws unless the session is started and unfinished.
 * record logs each event with the random session id.
 */
public final class AdSession {
    final AdSessionConfiguration configuration;
    final AdSessionContext context;
    private final String adSessionId = UUID.randomUUID().toString();
    private final List<View> friendlyObstructions = new ArrayList<>();
    private WeakReference<View> adView;
    boolean started;
    boolean finished;
    boolean mediaEventsCreated;
    boolean adEventsCreated;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!com.iab.omid.library.datazoomio.Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        if (configuration == null) {
            throw new IllegalArgumentException("AdSessionConfiguration is null");
        }
        if (context == null) {
            throw new IllegalArgumentException("AdSessionContext is null");
        }
        return new AdSession(configuration, context);
    }

    public String getAdSessionId() {
        return adSessionId;
    }

    public void registerAdView(View view) {
        if (finished) {
            return;
        }
        if (view == null) {
            throw new IllegalArgumentException("AdView is null");
        }
        adView = new WeakReference<>(view);
        record("registerAdView");
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (finished) {
            return;
        }
        if (view == null) {
            throw new IllegalArgumentException("FriendlyObstruction is null");
        }
        if (detailedReason != null && (detailedReason.length() > 50 || !detailedReason.matches("[A-Za-z0-9 ]*"))) {
            throw new IllegalArgumentException("FriendlyObstruction has detailed reason over 50 characters or with characters other than letters, digits and spaces");
        }
        if (!friendlyObstructions.contains(view)) {
            friendlyObstructions.add(view);
        }
        record("addFriendlyObstruction " + purpose + " " + detailedReason);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        record("start");
    }

    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        friendlyObstructions.clear();
        adView = null;
        record("finish");
    }

    void record(String event) {
        Log.d("OMID", "session " + adSessionId + ": " + event);
    }

    void checkActive(String event) {
        if (!started) {
            throw new IllegalStateException(event + ": AdSession is not started");
        }
        if (finished) {
            throw new IllegalStateException(event + ": AdSession is finished");
        }
    }
}

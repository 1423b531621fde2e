// Stand-in for the Brightline interactive ad SDK (com.brightline.blsdk), which can't be had: the
// members the project calls. No Brightline service is contacted.
// The framework needs both URLs and a context to initialise. An ad definition
// ({"companion":{"url":..,"trackingEvents":{"impression":[..],"acceptInvitation":[..]}}}) with a
// URL is shown as a view over the container (its impression URLs are called); a click on it
// accepts the invitation (acceptInvitation URLs, overlay opened). hideAd removes it.
package com.brightline.blsdk.BLCore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BLCore {
    public static final String VERSION = "0.0.0-standin";
    private static final BLCore INSTANCE = new BLCore();

    private BLCoreEventListener listener;
    private boolean initialized;
    private View adView;
    private int adTimeSec;

    private BLCore() {
    }

    public static BLCore sharedManager() {
        return INSTANCE;
    }

    public void initFramework(String configUrl, String analyticsUrl, BLCoreEventListener listener,
                              WeakReference<Context> context) {
        this.listener = listener;
        if (configUrl == null || configUrl.isEmpty() || analyticsUrl == null || analyticsUrl.isEmpty()
                || context == null || context.get() == null) {
            initialized = false;
            if (listener != null) {
                listener.BLInitializeFailed(VERSION, "config URL, analytics URL and context are required");
            }
            return;
        }
        initialized = true;
        if (listener != null) {
            listener.BLInitialize(VERSION);
        }
    }

    public void showAdWithDefinition(WeakReference<ViewGroup> container, String adDefinitionJson) {
        BLCoreEventListener listener = this.listener;
        ViewGroup parent = container == null ? null : container.get();
        JSONObject companion;
        try {
            companion = new JSONObject(adDefinitionJson).getJSONObject("companion");
        } catch (Exception e) {
            companion = null;
        }
        String url = companion == null ? "" : companion.optString("url");
        if (listener != null) {
            listener.BLAdRequested();
        }
        if (!initialized || parent == null || url.isEmpty()) {
            if (listener != null) {
                listener.BLAdUnavailable();
            }
            return;
        }
        removeAdView();
        JSONObject tracking = companion.optJSONObject("trackingEvents");
        FrameLayout view = new FrameLayout(parent.getContext());
        view.setContentDescription(url);
        view.setOnClickListener(v -> {
            call(tracking == null ? null : tracking.optJSONArray("acceptInvitation"));
            if (this.listener != null) {
                this.listener.BLOverlayDidOpen();
            }
        });
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        adView = view;
        call(tracking == null ? null : tracking.optJSONArray("impression"));
        if (listener != null) {
            listener.BLAdLoaded();
        }
    }

    /** The ad's playback position, in whole seconds. */
    public void updateAdTime(int seconds) {
        adTimeSec = seconds;
    }

    public void hideAd() {
        if (removeAdView() && listener != null) {
            listener.BLAdDestroyed();
        }
    }

    private boolean removeAdView() {
        View view = adView;
        adView = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view != null;
    }

    private static void call(JSONArray urls) {
        if (urls == null || urls.length() == 0) {
            return;
        }
        Thread thread = new Thread(() -> {
            for (int i = 0; i < urls.length(); i++) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(urls.optString(i)).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception ignored) {
                    // a beacon that can't be sent is dropped
                }
            }
        }, "bl-beacons");
        thread.setDaemon(true);
        thread.start();
    }
}

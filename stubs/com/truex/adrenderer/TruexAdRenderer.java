// Stand-in for the true[X] (Infillion) ad renderer SDK (com.truex.adrenderer), which can't be
// had: the members the project calls. No engagement service is contacted.
// start() shows the engagement as a view over the container: ad parameters with no entries mean
// no ad (NO_ADS_AVAILABLE); a click on the view completes the engagement, which earns the credit
// (AD_FREE_POD, then AD_COMPLETED). Starting before init, or without a container, is AD_ERROR.
// Events arrive on the main thread.
package com.truex.adrenderer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class TruexAdRenderer {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<TruexAdEvent, List<TruexEventHandler>> handlers = new EnumMap<>(TruexAdEvent.class);
    private JSONObject adParameters;
    private View engagementView;
    private boolean paused;

    public TruexAdRenderer(Context context) {
        this.context = context;
    }

    public void addEventListener(TruexAdEvent event, TruexEventHandler handler) {
        List<TruexEventHandler> list = handlers.get(event);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(event, list);
        }
        list.add(handler);
    }

    public void init(JSONObject adParameters) {
        this.adParameters = adParameters;
    }

    public void start(ViewGroup container) {
        if (adParameters == null || container == null) {
            post(TruexAdEvent.AD_ERROR, Collections.singletonMap("message", "start before init or without container"));
            return;
        }
        if (adParameters.length() == 0) {
            post(TruexAdEvent.NO_ADS_AVAILABLE, null);
            return;
        }
        FrameLayout view = new FrameLayout(context);
        view.setOnClickListener(v -> {
            if (!paused && engagementView != null) {
                post(TruexAdEvent.AD_FREE_POD, null);
                post(TruexAdEvent.AD_COMPLETED, null);
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        engagementView = view;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void stop() {
        View view = engagementView;
        engagementView = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        handlers.clear();
    }

    private void post(TruexAdEvent event, Map<String, ?> data) {
        mainHandler.post(() -> {
            List<TruexEventHandler> list = handlers.get(event);
            if (list != null) {
                for (TruexEventHandler handler : new ArrayList<>(list)) {
                    handler.handleEvent(event, data);
                }
            }
        });
    }
}

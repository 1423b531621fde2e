package com.alletec.doris.common.ad.sdk;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the ad session of a playback and tells listeners when its ad state changes. */
public class AdvertSessionManager {

    /** Hears ad state updates; every method has an empty default. */
    public interface EventListener {
        default void onAnalyticUpdate(@Nullable AdvertBreakClip currentAdvert, @Nullable AdvertBreak currentBreak,
                                      List<AdvertBreak> breaks) {
        }
    }

    /** Tracking events an ad reports. */
    public enum AnalyticEvent {
        impression,
        start,
        complete
    }

    private final AdvertSession session;
    private final boolean enableAnalytics;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param isLive whether the session is on a live (dynamic) timeline
     * @param enableAnalytics whether listeners hear ad updates
     */
    public AdvertSessionManager(boolean isLive, boolean enableAnalytics) {
        this.session = new AdvertSession(isLive);
        this.enableAnalytics = enableAnalytics;
    }

    public AdvertSession getSession() {
        return session;
    }

    public void addEventListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Records the ad and break playing now (both null between ads) and the breaks, and tells listeners. */
    public void onAnalyticUpdate(@Nullable AdvertBreakClip currentAdvert, @Nullable AdvertBreak currentBreak,
                                 AdvertBreak[] breaks) {
        session.setAdvertBreaks(breaks);
        session.setCurrent(currentAdvert, currentBreak);
        if (!enableAnalytics) {
            return;
        }
        List<AdvertBreak> breakList = Arrays.asList(session.getAdvertBreaks());
        for (EventListener listener : listeners) {
            listener.onAnalyticUpdate(currentAdvert, currentBreak, breakList);
        }
    }
}

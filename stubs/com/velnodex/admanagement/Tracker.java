// Part of the velnodex SSAI SDK stand-in: calls tracking URLs off the main thread and reports
// failed calls to the session as tracking errors.
package com.velnodex.admanagement;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Tracker {
    private static final ExecutorService BEACONS = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "velnodex-beacons");
        thread.setDaemon(true);
        return thread;
    });

    private volatile Session session;

    void attach(Session session) {
        this.session = session;
    }

    void fire(List<String> urls, String event, Advert advert) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            BEACONS.execute(() -> {
                int code;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    Session current = session;
                    if (current != null && current.properties.getUserAgent() != null) {
                        connection.setRequestProperty("User-Agent", current.properties.getUserAgent());
                    }
                    connection.setConnectTimeout(Session.SessionProperties.CONNECT_TIMEOUT_MS);
                    connection.setReadTimeout(Session.SessionProperties.READ_TIMEOUT_MS);
                    code = connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException | IllegalArgumentException e) {
                    code = -1;
                }
                Session current = session;
                if ((code < 200 || code >= 400) && current != null) {
                    String breakId = advert == null || advert.adBreak == null ? null : advert.adBreak.getIdentifier();
                    current.reportTrackingError(new TrackingErrors.Error(url, code, event, breakId,
                            advert == null ? null : advert.getIdentifier()));
                }
            });
        }
    }

    void notifyTrackingEvent(String event) {
        Session current = session;
        if (current != null) {
            current.notifyTrackingEvent(event);
        }
    }
}

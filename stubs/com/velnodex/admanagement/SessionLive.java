// Stand-in for the velnodex SSAI SDK's SessionLive: a session that reads its ad metadata again
// every few seconds and adds the breaks it has not seen (observers hear onAnalyticUpdate).
package com.velnodex.admanagement;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class SessionLive extends Session {

    private final Runnable refresh = this::refresh;

    SessionLive(String url, SessionProperties properties) {
        super(url, properties);
    }

    public static void create(String url, SessionProperties properties, EventListener<Session> listener) {
        start(new SessionLive(url, properties), listener);
    }

    @Override
    void onLoaded() {
        if (getSessionState() == SessionState.INITIALISED) {
            mainHandler.postDelayed(refresh, SessionProperties.LIVE_POLL_INTERVAL_MS);
        }
    }

    private void refresh() {
        if (shutdown) {
            return;
        }
        Thread thread = new Thread(() -> {
            try {
                VmapParser.Result result = parse(fetch(sessionUrl));
                if (result.isVmap) {
                    mergeAdBreaks(result.adBreaks);
                } else {
                    reportSessionError(AnalyticEventObserver.SessionError.PARSING_ERROR);
                }
            } catch (SocketTimeoutException e) {
                reportSessionError(AnalyticEventObserver.SessionError.TIMEOUT);
            } catch (IOException e) {
                reportSessionError(AnalyticEventObserver.SessionError.UNREACHABLE);
            }
            if (!shutdown) {
                mainHandler.postDelayed(refresh, SessionProperties.LIVE_POLL_INTERVAL_MS);
            }
        }, "velnodex-live-refresh");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void shutdown() {
        super.shutdown();
        mainHandler.removeCallbacks(refresh);
    }
}

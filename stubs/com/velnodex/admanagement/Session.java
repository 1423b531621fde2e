// Stand-in for the velnodex SSAI SDK's Session (the SDK itself can't be had). A session fetches
// the ad metadata of its URL (a VMAP document, see VmapParser) over HTTP, then follows the
// playhead the player reports (onPlayheadUpdate / onPlayerEvent, ms on the session timeline):
// it tells its AnalyticEventObservers when breaks and adverts start and end, raises the VAST
// tracking events (loaded, start, quartiles, complete, pause, resume, skip) and calls their URLs.
// Observers are called on the thread that reports the playhead; creation results, tracking
// errors and live updates arrive on the main thread.
package com.velnodex.admanagement;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Session implements PlaybackEventHandler {

    public enum PlaybackMode {
        NONE, VOD, LIVE, DVRLIVE
    }

    public enum SessionState {
        /** Ad metadata was read: the session reports ad breaks. */
        INITIALISED,
        /** The service answered without ad metadata: the stream plays without ad reporting. */
        NO_ANALYTICS,
        /** The service could not be reached or refused the request (see getResultCode()). */
        FAILED
    }

    /** Result codes besides HTTP status codes. */
    public static final int CONNECTION_ERROR = -1;
    public static final int CONNECTION_TIMEOUT = -2;
    public static final int MALFORMED_URL = -3;

    /** An advert or break counts as watched to its end when the playhead leaves it at most this late. */
    private static final long END_TOLERANCE_MS = 2000;
    private static final String[] QUARTILES = {"firstQuartile", "midpoint", "thirdQuartile"};

    public static class SessionProperties {
        static final int CONNECT_TIMEOUT_MS = 5000;
        static final int READ_TIMEOUT_MS = 10000;
        static final long LIVE_POLL_INTERVAL_MS = 10000;
        private static volatile int debugFlags;
        private String userAgent;

        public static void setDebugFlags(int flags) {
            debugFlags = flags;
        }

        static int getDebugFlags() {
            return debugFlags;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }

        String getUserAgent() {
            return userAgent;
        }
    }

    final SessionProperties properties;
    final String sessionUrl;
    private final String identifier = UUID.randomUUID().toString();
    private final Tracker tracker = new Tracker();
    private final ParsingErrors parsingErrors = new ParsingErrors();
    private final TrackingErrors trackingErrors = new TrackingErrors();
    private final List<AnalyticEventObserver> observers = new CopyOnWriteArrayList<>();
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile List<AdBreak> adBreaks = Collections.emptyList();
    private volatile SessionState sessionState = SessionState.FAILED;
    private volatile int resultCode;
    private volatile String playbackUrl;
    volatile boolean shutdown;

    private AdBreak currentAdBreak;
    private Advert currentAdvert;
    private Advert skippedAdvert;
    private int quartilesRaised;

    Session(String url, SessionProperties properties) {
        this.sessionUrl = url;
        this.properties = properties == null ? new SessionProperties() : properties;
        tracker.attach(this);
    }

    /** Loads the metadata off the main thread, then hands the session to the listener on the main thread. */
    static void start(Session session, EventListener<Session> listener) {
        Thread thread = new Thread(() -> {
            session.load();
            session.mainHandler.post(() -> {
                if (listener != null) {
                    listener.handle(new Event<>(session));
                }
                session.onLoaded();
            });
        }, "velnodex-session");
        thread.setDaemon(true);
        thread.start();
    }

    /** Called on the main thread once the listener has had the session. */
    void onLoaded() {
    }

    private void load() {
        String body;
        try {
            body = fetch(sessionUrl);
        } catch (HttpStatusException e) {
            sessionState = SessionState.FAILED;
            resultCode = e.status;
            return;
        } catch (SocketTimeoutException e) {
            sessionState = SessionState.FAILED;
            resultCode = CONNECTION_TIMEOUT;
            return;
        } catch (MalformedURLException e) {
            sessionState = SessionState.FAILED;
            resultCode = MALFORMED_URL;
            return;
        } catch (IOException e) {
            sessionState = SessionState.FAILED;
            resultCode = CONNECTION_ERROR;
            return;
        }
        resultCode = HttpURLConnection.HTTP_OK;
        VmapParser.Result result = parse(body);
        if (!result.isVmap) {
            sessionState = SessionState.NO_ANALYTICS;
            return;
        }
        playbackUrl = result.playbackUrl;
        adBreaks = Collections.unmodifiableList(new ArrayList<>(result.adBreaks));
        sessionState = SessionState.INITIALISED;
    }

    VmapParser.Result parse(String body) {
        return new VmapParser(tracker, parsingErrors, this::fetch).parse(body);
    }

    String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (properties.getUserAgent() != null) {
                connection.setRequestProperty("User-Agent", properties.getUserAgent());
            }
            connection.setConnectTimeout(SessionProperties.CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(SessionProperties.READ_TIMEOUT_MS);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new HttpStatusException(status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    static final class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    /** Live sessions replace their breaks with each refresh, keeping the ones already known. */
    void mergeAdBreaks(List<AdBreak> fresh) {
        List<AdBreak> merged = new ArrayList<>(adBreaks);
        boolean changed = false;
        for (AdBreak adBreak : fresh) {
            boolean known = false;
            for (AdBreak existing : merged) {
                if (existing.getStart() == adBreak.getStart()
                        && String.valueOf(existing.getIdentifier()).equals(String.valueOf(adBreak.getIdentifier()))) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                merged.add(adBreak);
                changed = true;
            }
        }
        if (changed) {
            Collections.sort(merged, (a, b) -> Long.compare(a.getStart(), b.getStart()));
            adBreaks = Collections.unmodifiableList(merged);
            mainHandler.post(() -> {
                for (AnalyticEventObserver observer : observers) {
                    observer.onAnalyticUpdate(this);
                }
            });
        }
    }

    void reportSessionError(AnalyticEventObserver.SessionError error) {
        mainHandler.post(() -> {
            for (AnalyticEventObserver observer : observers) {
                observer.onSessionError(error, this);
            }
        });
    }

    void reportTrackingError(TrackingErrors.Error error) {
        trackingErrors.add(error);
        mainHandler.post(() -> {
            for (AnalyticEventObserver observer : observers) {
                observer.onTrackingError(error, this);
            }
        });
    }

    void notifyTrackingEvent(String event) {
        for (AnalyticEventObserver observer : observers) {
            observer.onTrackingEvent(event, this);
        }
    }

    // ------------------------------------------------------------------------
    //   Playback
    // ------------------------------------------------------------------------

    @Override
    public void onPlayheadUpdate(long playhead) {
        if (shutdown || sessionState != SessionState.INITIALISED) {
            return;
        }
        AdBreak targetBreak = null;
        for (AdBreak adBreak : adBreaks) {
            if (adBreak.isActive() && adBreak.contains(playhead)) {
                targetBreak = adBreak;
                break;
            }
        }
        Advert targetAdvert = targetBreak == null ? null : targetBreak.advertAt(playhead);

        if (currentAdvert != null && currentAdvert != targetAdvert) {
            endAdvert(playhead >= currentAdvert.getEnd() && playhead - currentAdvert.getEnd() <= END_TOLERANCE_MS);
        }
        if (currentAdBreak != null && currentAdBreak != targetBreak) {
            long breakEnd = currentAdBreak.getStart() + currentAdBreak.getDuration();
            endAdBreak(playhead >= breakEnd && playhead - breakEnd <= END_TOLERANCE_MS);
        }
        if (targetBreak != null && currentAdBreak != targetBreak) {
            currentAdBreak = targetBreak;
            for (AnalyticEventObserver observer : observers) {
                observer.onAdvertBreakStart(targetBreak, this);
            }
        }
        if (targetAdvert != null && currentAdvert != targetAdvert) {
            startAdvert(targetAdvert);
        }
        if (currentAdvert != null && currentAdvert.getDuration() > 0) {
            double progress = (playhead - currentAdvert.getStart()) / (double) currentAdvert.getDuration();
            while (quartilesRaised < QUARTILES.length && progress >= (quartilesRaised + 1) * 0.25) {
                raise(QUARTILES[quartilesRaised], currentAdvert);
                quartilesRaised++;
            }
        }
    }

    @Override
    public void onPlayerEvent(PlayerEvent event, long playhead) {
        if (shutdown) {
            return;
        }
        switch (event) {
            case PAUSE:
                if (currentAdvert != null) {
                    raise("pause", currentAdvert);
                }
                break;
            case RESUME:
                if (currentAdvert != null) {
                    raise("resume", currentAdvert);
                }
                break;
            case ADVERT_SKIP:
                if (currentAdvert != null) {
                    skippedAdvert = currentAdvert;
                    raise("skip", currentAdvert);
                }
                break;
            case START:
            case SEEK:
                onPlayheadUpdate(playhead);
                break;
            case STOP:
                if (currentAdvert != null) {
                    endAdvert(false);
                }
                if (currentAdBreak != null) {
                    endAdBreak(false);
                }
                break;
            default:
                // STALL and CONTINUE have no VAST tracking event.
                break;
        }
    }

    private void startAdvert(Advert advert) {
        currentAdvert = advert;
        quartilesRaised = 0;
        for (AnalyticEventObserver observer : observers) {
            observer.onAdvertStart(advert, this);
        }
        tracker.fire(advert.trackingUrls.get("impression"), "impression", advert);
        tracker.fire(advert.trackingUrls.get("creativeView"), "creativeView", advert);
        raise("loaded", advert);
        raise("start", advert);
    }

    private void endAdvert(boolean watchedToEnd) {
        Advert advert = currentAdvert;
        if (watchedToEnd && advert != skippedAdvert) {
            raise("complete", advert);
        }
        skippedAdvert = null;
        currentAdvert = null;
        for (AnalyticEventObserver observer : observers) {
            observer.onAdvertEnd(this);
        }
    }

    private void endAdBreak(boolean watchedToEnd) {
        AdBreak adBreak = currentAdBreak;
        currentAdBreak = null;
        if (watchedToEnd) {
            adBreak.setInactive();
        } else {
            for (AnalyticEventObserver observer : observers) {
                observer.onEarlyReturn(adBreak, this);
            }
        }
        for (AnalyticEventObserver observer : observers) {
            observer.onAdvertBreakEnd(this);
        }
    }

    private void raise(String event, Advert advert) {
        tracker.fire(advert.trackingUrls.get(event), event, advert);
        notifyTrackingEvent(event);
    }

    // ------------------------------------------------------------------------
    //   State
    // ------------------------------------------------------------------------

    public String getIdentifier() {
        return identifier;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    /** The HTTP status of the metadata request, or one of the negative codes above. */
    public int getResultCode() {
        return resultCode;
    }

    /** The stream to play, when the metadata names one; null otherwise. */
    public String getPlaybackUrl() {
        return playbackUrl;
    }

    public Advert getCurrentAdvert() {
        return currentAdvert;
    }

    public AdBreak getCurrentAdBreak() {
        return currentAdBreak;
    }

    public List<AdBreak> getAdBreaks(AdBreak.BreakType type) {
        List<AdBreak> result = new ArrayList<>();
        for (AdBreak adBreak : adBreaks) {
            if (type == null || adBreak.getBreakType() == type) {
                result.add(adBreak);
            }
        }
        return result;
    }

    public List<ParsingErrors.Error> getParsingErrors() {
        return parsingErrors.getErrors();
    }

    public List<TrackingErrors.Error> getTrackingErrors() {
        return trackingErrors.getErrors();
    }

    public void addAnalyticObserver(AnalyticEventObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeAnalyticObserver(AnalyticEventObserver observer) {
        observers.remove(observer);
    }

    /** Stops reporting: observers are dropped and live refreshes end. */
    public void shutdown() {
        shutdown = true;
        observers.clear();
        currentAdvert = null;
        currentAdBreak = null;
    }
}

// Stand-in for the velnodex SSAI SDK's AnalyticEventObserver: what a Session reports to its
// observers as the playhead moves through its ad breaks.
package com.velnodex.admanagement;

public interface AnalyticEventObserver {

    enum SessionError {
        /** The ad metadata did not arrive in time. */
        TIMEOUT,
        /** The ad metadata could not be reached. */
        UNREACHABLE,
        /** The ad metadata arrived but could not be read; see Session.getParsingErrors(). */
        PARSING_ERROR
    }

    void onAnalyticUpdate(Session session);

    void onAdvertBreakStart(AdBreak adBreak, Session session);

    void onAdvertBreakEnd(Session session);

    void onAdvertStart(Advert advert, Session session);

    void onAdvertEnd(Session session);

    void onSessionError(SessionError sessionError, Session session);

    void onTrackingError(TrackingErrors.Error error, Session session);

    void onEarlyReturn(AdBreak adBreak, Session session);

    void onTrackingEvent(String event, Session session);
}

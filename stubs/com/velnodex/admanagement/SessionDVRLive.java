// Stand-in for the velnodex SSAI SDK's SessionDVRLive: a live session over a seekable window;
// here it behaves as SessionLive.
package com.velnodex.admanagement;

public class SessionDVRLive extends SessionLive {

    private SessionDVRLive(String url, SessionProperties properties) {
        super(url, properties);
    }

    public static void create(String url, SessionProperties properties, EventListener<Session> listener) {
        start(new SessionDVRLive(url, properties), listener);
    }
}

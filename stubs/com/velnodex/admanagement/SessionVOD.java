// Stand-in for the velnodex SSAI SDK's SessionVOD: a session whose ad metadata is read once.
package com.velnodex.admanagement;

public class SessionVOD extends Session {

    private SessionVOD(String url, SessionProperties properties) {
        super(url, properties);
    }

    /** Creates the session; the listener gets it, on the main thread, once its metadata is read. */
    public static void create(String url, SessionProperties properties, EventListener<Session> listener) {
        start(new SessionVOD(url, properties), listener);
    }
}

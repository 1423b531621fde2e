// Stand-in for the velnodex SSAI SDK's SessionFactory (proxied initialisation): the player loads
// the given URL straight away while a session of the given mode reads its ad metadata alongside.
package com.velnodex.admanagement;

public final class SessionFactory {

    private SessionFactory() {
    }

    /** Starts the session and returns the URL the player is to load. */
    public static String create(String url, Session.PlaybackMode mode, Session.SessionProperties properties,
                                EventListener<Session> listener) {
        switch (mode) {
            case VOD:
                SessionVOD.create(url, properties, listener);
                break;
            case DVRLIVE:
                SessionDVRLive.create(url, properties, listener);
                break;
            case LIVE:
                SessionLive.create(url, properties, listener);
                break;
            default:
                break;
        }
        return url;
    }
}

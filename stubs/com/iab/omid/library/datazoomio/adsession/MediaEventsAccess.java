// Stand-in for the IAB Open Measurement SDK partner build (com.iab.omid.library.*), which is not
// served: a plain stand-in with the members the project calls. It checks its arguments and call
// order as the OM SDK documents, and writes each measurement event to the log (tag "OMID")
// instead of handing it to the OM service script.
package com.iab.omid.library.datazoomio.adsession;

/** Internal to the stand-in: lets MediaEvents (another package) use its session's state. */
public final class MediaEventsAccess {
    private MediaEventsAccess() {
    }

    public static void claim(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        if (adSession.configuration.mediaEventsOwner != Owner.NATIVE) {
            throw new IllegalStateException("Cannot create MediaEvents for JavaScript AdSession");
        }
        if (adSession.mediaEventsCreated) {
            throw new IllegalStateException("MediaEvents already exists for AdSession");
        }
        if (adSession.started) {
            throw new IllegalStateException("AdSession is started");
        }
        if (adSession.finished) {
            throw new IllegalStateException("AdSession is finished");
        }
        adSession.mediaEventsCreated = true;
    }

    /** Events outside a started, unfinished session reach no one: they are logged as ignored. */
    public static void record(AdSession adSession, String event) {
        if (!adSession.started || adSession.finished) {
            adSession.record("ignored " + event);
            return;
        }
        adSession.record(event);
    }
}

// Stand-in for the IAB Open Measurement SDK partner build (com.iab.omid.library.*), which is not
// served: a plain stand-in with the members the project calls. It checks its arguments and call
// order as the OM SDK documents, and writes each measurement event to the log (tag "OMID")
// instead of handing it to the OM service script.
package com.iab.omid.library.yospace.adsession;

import com.iab.omid.library.yospace.adsession.media.VastProperties;

public final class AdEvents {
    private final AdSession adSession;
    private boolean impressionOccurred;
    private boolean loaded;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        if (adSession.adEventsCreated) {
            throw new IllegalStateException("AdEvents already exists for AdSession");
        }
        if (adSession.finished) {
            throw new IllegalStateException("AdSession is finished");
        }
        adSession.adEventsCreated = true;
        return new AdEvents(adSession);
    }

    public void impressionOccurred() {
        adSession.checkActive("impressionOccurred");
        if (impressionOccurred) {
            return;
        }
        impressionOccurred = true;
        adSession.record("impressionOccurred");
    }

    public void loaded(VastProperties vastProperties) {
        if (vastProperties == null) {
            throw new IllegalArgumentException("VastProperties is null");
        }
        adSession.checkActive("loaded");
        if (loaded) {
            throw new IllegalStateException("Loaded event can only be sent once");
        }
        loaded = true;
        adSession.record("loaded " + vastProperties);
    }
}

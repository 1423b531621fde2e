// Stand-in for the velnodex SSAI SDK's AdVerification: a VAST Verification (measurement vendor,
// its script resources and parameters, and its tracking).
package com.velnodex.admanagement;

import java.util.ArrayList;
import java.util.List;

public class AdVerification {
    private final XmlNode node;
    private final Tracker tracker;
    private Advert advert;

    AdVerification(XmlNode node, Tracker tracker) {
        this.node = node;
        this.tracker = tracker;
    }

    void setAdvert(Advert advert) {
        this.advert = advert;
    }

    /** The JavaScriptResource and ExecutableResource elements, with their attributes. */
    public List<VASTProperty> getResources() {
        List<VASTProperty> resources = new ArrayList<>();
        for (XmlNode child : node.getChildren()) {
            if (child.getName().equals("JavaScriptResource") || child.getName().equals("ExecutableResource")) {
                resources.add(new VASTProperty(child.getName(), child.getInnerText(), child.getAttributes()));
            }
        }
        return resources;
    }

    public String getParameters() {
        XmlNode parameters = node.child("VerificationParameters");
        return parameters == null ? null : parameters.getInnerText();
    }

    public String getVendor() {
        return node.getAttribute("vendor");
    }

    /** Calls the verification's tracking URLs for the event, with [REASON] set to the given code. */
    public void onVerificationEvent(String event, int reasonCode) {
        List<String> urls = new ArrayList<>();
        XmlNode trackingEvents = node.child("TrackingEvents");
        if (trackingEvents != null) {
            for (XmlNode tracking : trackingEvents.children("Tracking")) {
                if (event.equals(tracking.getAttribute("event"))) {
                    urls.add(tracking.getInnerText().replace("[REASON]", Integer.toString(reasonCode)));
                }
            }
        }
        tracker.fire(urls, event, advert);
    }
}

// Stand-in for the velnodex SSAI SDK's LinearCreative: the video creative of an advert, with its
// click-through URL and click tracking.
package com.velnodex.admanagement;

import java.util.List;

public class LinearCreative {
    private final String clickThroughUrl;
    private final List<String> clickTrackingUrls;
    private final Tracker tracker;
    private Advert advert;

    LinearCreative(String clickThroughUrl, List<String> clickTrackingUrls, Tracker tracker) {
        this.clickThroughUrl = clickThroughUrl;
        this.clickTrackingUrls = clickTrackingUrls;
        this.tracker = tracker;
    }

    void setAdvert(Advert advert) {
        this.advert = advert;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    /** Reports the click: the ClickTracking URLs are called and observers hear "ClickTracking". */
    public void onClickThrough() {
        tracker.fire(clickTrackingUrls, "ClickTracking", advert);
        tracker.notifyTrackingEvent("ClickTracking");
    }
}

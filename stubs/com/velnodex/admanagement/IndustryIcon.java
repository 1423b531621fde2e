// Stand-in for the velnodex SSAI SDK's IndustryIcon: a VAST Icon of a linear creative (for
// example the ad-choices icon), with its click-through and click tracking.
package com.velnodex.admanagement;

import java.util.ArrayList;
import java.util.List;

public class IndustryIcon {
    private final XmlNode node;
    private final Tracker tracker;
    private final Advert advert;

    IndustryIcon(XmlNode node, Tracker tracker, Advert advert) {
        this.node = node;
        this.tracker = tracker;
        this.advert = advert;
    }

    /** An attribute of the Icon element (program, width, height, xPosition, duration...), or null. */
    public VASTProperty getProperty(String name) {
        String value = node.getAttribute(name);
        return value == null ? null : new VASTProperty(name, value, null);
    }

    public Resource getResource(Resource.ResourceType type) {
        return Resource.from(node, type);
    }

    public String getClickThroughUrl() {
        XmlNode clickThrough = node.path("IconClicks", "IconClickThrough");
        return clickThrough == null ? null : clickThrough.getInnerText();
    }

    public List<IconClickFallbackImage> getClickFallbackImages() {
        List<IconClickFallbackImage> images = new ArrayList<>();
        XmlNode list = node.path("IconClicks", "IconClickFallbackImages");
        if (list != null) {
            for (XmlNode image : list.children("IconClickFallbackImage")) {
                images.add(new IconClickFallbackImage(image));
            }
        }
        return images;
    }

    /** Reports the click: the icon's IconClickTracking URLs are called. */
    public void onClickThrough() {
        List<String> urls = new ArrayList<>();
        XmlNode clicks = node.child("IconClicks");
        if (clicks != null) {
            for (XmlNode tracking : clicks.children("IconClickTracking")) {
                urls.add(tracking.getInnerText());
            }
        }
        tracker.fire(urls, "IconClickTracking", advert);
    }
}

// Stand-in for the velnodex SSAI SDK's IconClickFallbackImage: an image shown when an icon's
// click-through can't be opened (VAST IconClickFallbackImage).
package com.velnodex.admanagement;

public class IconClickFallbackImage {
    private final XmlNode node;

    IconClickFallbackImage(XmlNode node) {
        this.node = node;
    }

    public String getAltText() {
        XmlNode altText = node.child("AltText");
        return altText == null ? null : altText.getInnerText();
    }

    public Resource getResource() {
        return Resource.from(node, Resource.ResourceType.STATIC);
    }

    /** An attribute of the image element (width, height), or null. */
    public VASTProperty getProperty(String name) {
        String value = node.getAttribute(name);
        return value == null ? null : new VASTProperty(name, value, null);
    }
}

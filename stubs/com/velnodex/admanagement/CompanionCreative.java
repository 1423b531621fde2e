// Stand-in for the velnodex SSAI SDK's CompanionCreative: a VAST Companion of an advert.
package com.velnodex.admanagement;

public class CompanionCreative {
    private final XmlNode node;

    CompanionCreative(XmlNode node) {
        this.node = node;
    }

    /** An attribute of the Companion element (width, height, apiFramework...), or null. */
    public VASTProperty getProperty(String name) {
        String value = node.getAttribute(name);
        return value == null ? null : new VASTProperty(name, value, null);
    }

    public Resource getResource(Resource.ResourceType type) {
        return Resource.from(node, type);
    }
}

// Stand-in for the velnodex SSAI SDK's Resource: a static, iframe or HTML resource of a VAST
// icon or companion.
package com.velnodex.admanagement;

public class Resource {

    public enum ResourceType {
        STATIC("StaticResource"), IFRAME("IFrameResource"), HTML("HTMLResource");

        final String elementName;

        ResourceType(String elementName) {
            this.elementName = elementName;
        }
    }

    private final ResourceType resourceType;
    private final String stringData;
    private final String creativeType;

    Resource(ResourceType resourceType, String stringData, String creativeType) {
        this.resourceType = resourceType;
        this.stringData = stringData;
        this.creativeType = creativeType;
    }

    /** The resource of the given type among the element's children, or null. */
    static Resource from(XmlNode parent, ResourceType type) {
        XmlNode node = parent == null ? null : parent.child(type.elementName);
        return node == null ? null : new Resource(type, node.getInnerText(), node.getAttribute("creativeType"));
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public String getStringData() {
        return stringData;
    }

    public String getCreativeType() {
        return creativeType;
    }
}

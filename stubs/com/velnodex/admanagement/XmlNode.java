// Stand-in for the velnodex SSAI SDK's XmlNode: one element of an ad metadata document (name
// without namespace prefix, attributes, children and trimmed inner text).
package com.velnodex.admanagement;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XmlNode {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<XmlNode> children = new ArrayList<>();
    private final String innerText;

    XmlNode(Element element) {
        String local = element.getLocalName() != null ? element.getLocalName() : element.getTagName();
        int colon = local.indexOf(':');
        name = colon >= 0 ? local.substring(colon + 1) : local;
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            String attrName = attr.getLocalName() != null ? attr.getLocalName() : attr.getNodeName();
            attributes.put(attrName, attr.getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                children.add(new XmlNode((Element) node));
            } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(node.getNodeValue());
            }
        }
        innerText = text.toString().trim();
    }

    public String getName() {
        return name;
    }

    /** Returns null when the attribute is absent. */
    public String getAttribute(String attributeName) {
        return attributes.get(attributeName);
    }

    Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    public List<XmlNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public String getInnerText() {
        return innerText;
    }

    XmlNode child(String childName) {
        for (XmlNode child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    List<XmlNode> children(String childName) {
        List<XmlNode> result = new ArrayList<>();
        for (XmlNode child : children) {
            if (child.name.equals(childName)) {
                result.add(child);
            }
        }
        return result;
    }

    /** Follows a path of child names; null when any step is missing. */
    XmlNode path(String... names) {
        XmlNode node = this;
        for (String childName : names) {
            node = node.child(childName);
            if (node == null) {
                return null;
            }
        }
        return node;
    }
}

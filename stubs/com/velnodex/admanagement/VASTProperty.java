// Stand-in for the velnodex SSAI SDK's VASTProperty: a named value read from an ad's VAST data,
// with the attributes of the element it came from.
package com.velnodex.admanagement;

import java.util.Collections;
import java.util.Map;

public class VASTProperty {
    private final String name;
    private final String value;
    private final Map<String, String> attributes;

    VASTProperty(String name, String value, Map<String, String> attributes) {
        this.name = name;
        this.value = value;
        this.attributes = attributes == null ? Collections.emptyMap() : attributes;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}

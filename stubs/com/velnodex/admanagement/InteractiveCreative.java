// Stand-in for the velnodex SSAI SDK's InteractiveCreative: a VAST InteractiveCreativeFile (or a
// MediaFile with an apiFramework) of a linear creative.
package com.velnodex.admanagement;

public class InteractiveCreative {
    private final String source;
    private final String apiFramework;

    InteractiveCreative(String source, String apiFramework) {
        this.source = source;
        this.apiFramework = apiFramework;
    }

    public String getSource() {
        return source;
    }

    public String getApiFramework() {
        return apiFramework;
    }
}

// Stand-in for Google's PAL SDK (com.google.ads.interactivemedia.pal; play-services-pal is not
// served on Maven Central): the members the project calls.
package com.google.ads.interactivemedia.pal;

public final class ConsentSettings {

    private ConsentSettings() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public ConsentSettings build() {
            return new ConsentSettings();
        }
    }
}

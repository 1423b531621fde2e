// Stand-in for Google's PAL SDK (com.google.ads.interactivemedia.pal; play-services-pal is not
// served on Maven Central): the members the project calls.
// A nonce request: the player and ad-request details the nonce is made from.
package com.google.ads.interactivemedia.pal;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Each setter stores its non-null value as a string under a short key in a sorted map. Frameworks
 * become sorted, comma-joined numbers, so {7, 2} gives "2,7". build copies the map, so later
 * setter calls leave built requests unchanged.
 */
public final class NonceRequest {
    final Map<String, String> params;
    final int nonceLengthLimit;

    private NonceRequest(Map<String, String> params, int nonceLengthLimit) {
        this.params = params;
        this.nonceLengthLimit = nonceLengthLimit;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<String, String> params = new TreeMap<>();
        private int nonceLengthLimit;

        private Builder put(String key, Object value) {
            if (value != null) {
                params.put(key, String.valueOf(value));
            }
            return this;
        }

        public Builder descriptionURL(String value) { return put("url", value); }
        public Builder iconsSupported(boolean value) { return put("icons", value); }
        public Builder omidPartnerName(String value) { return put("omid_p_name", value); }
        public Builder omidPartnerVersion(String value) { return put("omid_p_ver", value); }
        public Builder playerType(String value) { return put("pt", value); }
        public Builder playerVersion(String value) { return put("pv", value); }
        public Builder ppid(String value) { return put("ppid", value); }
        public Builder sessionId(String value) { return put("sid", value); }
        public Builder supportedApiFrameworks(Set<Integer> value) {
            return put("sdk_apis", value == null ? null : new TreeSet<>(value).toString().replaceAll("[\\[\\] ]", ""));
        }
        public Builder willAdAutoPlay(boolean value) { return put("wta", value); }
        public Builder willAdPlayMuted(boolean value) { return put("mut", value); }
        public Builder continuousPlayback(boolean value) { return put("cp", value); }
        public Builder videoPlayerHeight(int value) { return put("vph", value); }
        public Builder videoPlayerWidth(int value) { return put("vpw", value); }
        public Builder nonceLengthLimit(int value) {
            nonceLengthLimit = value;
            return this;
        }

        public NonceRequest build() {
            return new NonceRequest(new TreeMap<>(params), nonceLengthLimit);
        }
    }
}

/*
 * Holds one error record for a tracking event and turns it into a JSON string. The record carries
 * a URL, a numeric code, an event name, and adbreak and media identifiers. The package-level
 * constructor sets every field once, the getters read them back, and toJsonString builds its map
 * from those getters plus the inherited timestamp.
 */
package com.velnodex.admanagement;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Errors recorded for a playing session.
 */
public class TrackingErrors extends SessionErrors<TrackingErrors.Error> {

    /**
     * Detailed tracking event information for playing session errors.
     */
    public static class Error extends SessionErrors.Error {

        private final String url;
        private final int    errorCode;
        private final String event;
        private final String adbreakIdentifier;
        private final String mediaIdentifier;

        public String getUrl() {
            return url;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getEvent() {
            return event;
        }

        public String getAdbreakIdentifier() {
            return adbreakIdentifier;
        }

        public String getMediaIdentifier() {
            return mediaIdentifier;
        }

        /**
         * No argument is checked, so any string field may be null; toJsonString then leaves that
         * key out of the JSON.
         */
        Error(String url, int errorCode, String event, String adbreakIdentifier, String mediaIdentifier) {
            this.url = url;
            this.errorCode = errorCode;
            this.event = event;
            this.adbreakIdentifier = adbreakIdentifier;
            this.mediaIdentifier = mediaIdentifier;
        }

        @Override
        public String toJsonString() {
            Map<String, String> jsonMap = new LinkedHashMap<String, String>();
            jsonMap.put("adbreakIdentifier", getAdbreakIdentifier());
            // The code is converted to text, so a code of 404 is written as the JSON string "404"
            // rather than a number.
            jsonMap.put("errorCode", Integer.toString(getErrorCode()));
            jsonMap.put("event", getEvent());
            jsonMap.put("mediaIdentifier", getMediaIdentifier());
            jsonMap.put("trackingUrl", getUrl());
            // The timestamp goes through the same null filter as the other values, so a null
            // timestamp also drops its key.
            jsonMap.put("utcTimestamp", getUtcTimestamp());
            // Android's JSONObject(Map) writes a null value as JSON null, so nulls are dropped here.
            jsonMap.values().removeIf(value -> value == null);

            return new JSONObject(jsonMap).toString();
        }
    }
}

/*
 * Defines message constants for parsing failures and an error record that pairs a short message
 * with a detail text prefixed by the adbreak identifier. The record is serialized as a JSON string
 * with utcTimestamp, message and errorDetail keys. Outside this package, records can only be built
 * with the two-argument constructor, which uses the detail as the message as well.
 */
package com.velnodex.admanagement;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Error types recorded for a parsing session, for example malformed documents
 * from a response. <p> <b>A null or empty adbreak identifier is reported as "none"</b>
 */
public class ParsingErrors extends SessionErrors<ParsingErrors.Error> {
    //Error messages
    public static final String BAD_XML                  = "XML is not well-formed";
    public static final String INCORRECT_VAST_VERSION   = "Incorrect VAST version";
    public static final String EMPTY_ADBREAK            = "No adverts or tracking";
    public static final String INVALID_START_TIME       = "Invalid start time";
    public static final String INVALID_DURATION         = "Invalid duration";
    public static final String INVALID_TRACKING_URL     = "Invalid tracking URL";
    public static final String INVALID_MEDIAID          = "Velnodex media Id not found";
    public static final String MISSING_LINEARCREATIVE   = "Missing Linear Creative";
    public static final String NO_VMAP                  = "Document is not VMAP";

    public static class Error extends SessionErrors.Error {

        private final String mMessage;
        private final String mErrorDetail;

        //message and error detail share the same text
        public Error(String adbreakIdentifier, String errorDetail) {
            this(adbreakIdentifier, errorDetail, errorDetail);
        }

        /**
         * Builds the detail as "(Break Id: X) detail". For example, identifier "b7" with
         * INVALID_DURATION gives "(Break Id: b7) Invalid duration", and null or "" gives "(Break
         * Id: none) Invalid duration". The message is stored as passed, without the prefix.
         */
        Error(String adbreakIdentifier, String message, String errorDetail) {
            mMessage = message;
            String adbreakPrefix = "none";
            if (adbreakIdentifier != null && !adbreakIdentifier.isEmpty()) {
                adbreakPrefix = adbreakIdentifier;
            }
            mErrorDetail = "(Break Id: " + adbreakPrefix + ") " + errorDetail;
        }

        @Override
        public String toJsonString() {
            // The LinkedHashMap hands its entries to JSONObject in insertion order: timestamp,
            // message, then the prefixed detail.
            Map<String, String> jsonMap = new LinkedHashMap<String, String>();
            jsonMap.put("utcTimestamp", getUtcTimestamp());
            jsonMap.put("message", getMessage());
            jsonMap.put("errorDetail", getErrorDetail());

            return new JSONObject(jsonMap).toString();
        }

        public String getMessage() {
            return mMessage;
        }

        public String getErrorDetail() {
            return mErrorDetail;
        }

    }
}

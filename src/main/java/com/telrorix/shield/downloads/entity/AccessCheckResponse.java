/*
 * Turns the access-check response body into a list of AccessCheckItem values, one per entry of the
 * JSON items array. Each item holds a video id, three optional period strings and an optional
 * renew flag. isPeriodInfoEquals and hasNoPeriodInfo let callers compare an item with a stored
 * AssetData. AccessLevel maps a string to GRANTED, DENIED or UNKNOWN, independently of the items.
 */
package com.telrorix.shield.downloads.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

/**
 * The batch access check's answer: one item per video the user may still keep, with its watch periods. Example:
 * {"items":[{"vodId":"v1","periodNoWatch":"P30D","periodPartialWatch":"PT48H","periodCompleteWatch":"PT24H",
 * "renewAllowed":true}]}.
 */
public class AccessCheckResponse {

    public enum AccessLevel {
        GRANTED, DENIED, UNKNOWN;

        /** Case-insensitive; null or an unknown name gives UNKNOWN. */
        public static AccessLevel fromString(String value) {
            if (value != null) {
                for (AccessLevel level : values()) {
                    // Example: "Granted" matches GRANTED, while "allowed" matches no constant and
                    // falls through to UNKNOWN.
                    if (level.name().equalsIgnoreCase(value)) {
                        return level;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    public static class AccessCheckItem {
        private final String vodId;
        private final String periodNoWatch;
        private final String periodPartialWatch;
        private final String periodCompleteWatch;
        private final Boolean renewAllowed;

        AccessCheckItem(String vodId, String periodNoWatch, String periodPartialWatch, String periodCompleteWatch,
                        Boolean renewAllowed) {
            this.vodId = vodId;
            this.periodNoWatch = periodNoWatch;
            this.periodPartialWatch = periodPartialWatch;
            this.periodCompleteWatch = periodCompleteWatch;
            this.renewAllowed = renewAllowed;
        }

        public String getVodId() {
            return vodId;
        }

        public String getPeriodNoWatch() {
            return periodNoWatch;
        }

        public String getPeriodPartialWatch() {
            return periodPartialWatch;
        }

        public String getPeriodCompleteWatch() {
            return periodCompleteWatch;
        }

        public Boolean getRenewAllowed() {
            return renewAllowed;
        }

        /** Same three periods and the same renew permission (a missing one counts as allowed, as in AssetData). */
        public boolean isPeriodInfoEquals(AssetData asset) {
            // Example: an item whose renewAllowed is null equals an asset whose isRenewAllowed is
            // true, but not one whose isRenewAllowed is false; a null period matches only a null
            // stored period.
            return Objects.equals(periodNoWatch, asset.getPeriodNoWatch())
                    && Objects.equals(periodPartialWatch, asset.getPeriodPartialWatch())
                    && Objects.equals(periodCompleteWatch, asset.getPeriodCompleteWatch())
                    && (renewAllowed == null || renewAllowed) == asset.isRenewAllowed();
        }

        /**
         * True only when all three periods are absent; renewAllowed is not considered.
         */
        public boolean hasNoPeriodInfo() {
            return periodNoWatch == null && periodPartialWatch == null && periodCompleteWatch == null;
        }
    }

    private final List<AccessCheckItem> accessCheckItems;

    private AccessCheckResponse(List<AccessCheckItem> accessCheckItems) {
        this.accessCheckItems = accessCheckItems;
    }

    public List<AccessCheckItem> getAccessCheckItems() {
        return accessCheckItems;
    }

    /** Null for a missing body; malformed JSON is an IOException. */
    public static AccessCheckResponse parse(ResponseBody body) throws IOException {
        if (body == null) {
            return null;
        }
        try {
            // body.string() reads the whole body and may be called only once; a top-level value
            // that is not a JSON object throws JSONException, which is turned into an IOException
            // below.
            JSONArray array = new JSONObject(body.string()).optJSONArray("items");
            // A missing items key, or one that is not an array, yields an empty, unmodifiable list
            // rather than null.
            if (array == null) {
                return new AccessCheckResponse(Collections.emptyList());
            }
            List<AccessCheckItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // An entry that is not an object, or one without vodId, fails the whole parse
                // instead of being skipped.
                JSONObject item = array.getJSONObject(i);
                items.add(new AccessCheckItem(item.getString("vodId"), optString(item, "periodNoWatch"),
                        optString(item, "periodPartialWatch"), optString(item, "periodCompleteWatch"),
                        item.isNull("renewAllowed") ? null : item.getBoolean("renewAllowed")));
            }
            return new AccessCheckResponse(items);
        } catch (JSONException e) {
            throw new IOException("Malformed access check response", e);
        }
    }

    /**
     * Applies the same null rule to the periods; a present non-null value is returned in its
     * string form.
     */
    private static String optString(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name);
    }
}

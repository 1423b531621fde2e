// Stand-in for the Brightline interactive ad SDK (com.brightline.blsdk), which can't be had: the
// members the project calls. No Brightline service is contacted.
package com.brightline.blsdk.BLUtil;

import org.json.JSONObject;

public final class BLUtil {
    private static final BLUtil INSTANCE = new BLUtil();

    private BLUtil() {
    }

    public static BLUtil sharedManager() {
        return INSTANCE;
    }

    /** Maps, collections and plain values as JSON text. */
    public String convertObjectToJson(Object object) {
        Object wrapped = JSONObject.wrap(object);
        return wrapped == null ? "null" : wrapped.toString();
    }
}

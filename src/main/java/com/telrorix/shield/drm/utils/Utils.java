/*
 * Static helpers for building DRM licence request data: a Base64 header naming the key system and
 * key IDs, an Authorization map built from a token, and a mapping from a scheme to the Widevine
 * key system name.
 */
package com.telrorix.shield.drm.utils;

import android.text.TextUtils;
import android.util.Base64;

import androidx.media3.common.C;

import com.telrorix.shield.drm.entity.ActionToken;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static String DRM_SCHEME = "widevine";

    /**
     * Encodes JSON such as {"system":"com.widevine.alpha","key_ids":["a"]} as Base64 with NO_WRAP
     * so the value has no line breaks; returns null if building the JSON throws.
     */
    public static String createXDrmInfoHeader(String system, List<String> keyIds) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("system", system);
            jsonObject.put("key_ids", new JSONArray(keyIds));
            return Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getAuthorisation(String crotoken) {
        return String.format("Bearer %s", crotoken);
    }

    public static HashMap<String, String> getParams(ActionToken actionToken) {
        HashMap<String, String> params = new HashMap<>();
        // A null or empty token yields an empty map, so the map never holds "Bearer " with nothing
        // after it.
        if (!TextUtils.isEmpty(actionToken.getCroToken())) {
            params.put("Authorization", getAuthorisation(actionToken.getCroToken()));
        }
        return params;
    }

    public static String getSystem(UUID drmScheme) {
        if (C.WIDEVINE_UUID.equals(drmScheme)) {
            return "com.widevine.alpha";
        }
        return "unknown";
    }

    /**
     * Exact, case-sensitive match against DRM_SCHEME: with it left at "widevine", the input
     * "widevine" gives com.widevine.alpha while "Widevine" or null gives unknown.
     */
    public static String getSystem(String drmScheme) {
        if (DRM_SCHEME.equals(drmScheme)) {
            return "com.widevine.alpha";
        }
        return "unknown";
    }
}

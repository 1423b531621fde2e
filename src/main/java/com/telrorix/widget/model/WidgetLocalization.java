/*
 * Holds the translated strings, language, region and right-to-left flag used for widget text. An
 * instance is built either by fromMap from a React Native bridge map, or by Gson when
 * WidgetDataSource reads it back from preferences.
 */
package com.telrorix.widget.model;

import com.facebook.react.bridge.ReadableMap;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.HashMap;

public class WidgetLocalization {

    private final HashMap<String, String> translation;
    private final String languageCode;
    private final String regionCode;
    private final boolean isRtl;

    public WidgetLocalization(HashMap<String, String> translation,
                              String languageCode,
                              String regionCode,
                              boolean isRtl) {
        this.translation = translation;
        this.languageCode = languageCode;
        this.regionCode = regionCode;
        this.isRtl = isRtl;
    }

    public HashMap<String, String> getTranslation() {
        // A null map, possible when Gson reads JSON without this field, becomes a fresh empty map
        // so lookups need no null check; entries put into that fresh map are not kept.
        return translation == null ?  new HashMap<>() : translation;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public boolean isRtl() {
        return isRtl;
    }

    public static WidgetLocalization fromMap(ReadableMap map) {
        if (map == null) {
            return null;
        }
        try {
            ReadableMap t = map.getMap("translation");
            HashMap<String, String> translation = new HashMap<>();
            // Only translation_title and translation_no_result are copied; any other entries in
            // the incoming translation map are dropped.
            translation.put("translation_title", t.getString("translation_title"));
            translation.put("translation_no_result", t.getString("translation_no_result"));

            String languageCode = map.getString("language");
            String regionCode = map.getString("region");
            boolean isRtl = map.getBoolean("isRtl");

            return new WidgetLocalization(translation, languageCode, regionCode, isRtl);
        } catch (Exception e) {
            LogInstrumentation.w("WidgetLocalization","Error while parsing widget localization", e);
            return null;
        }
    }
}

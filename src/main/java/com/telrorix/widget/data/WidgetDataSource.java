/*
 * Keeps widget data as JSON strings in one private SharedPreferences file named after the app
 * package. Subclasses supply storeData and fetchData for their own payload type T. The base class
 * stores the shared WidgetConfiguration and WidgetLocalization under fixed keys beside that
 * payload. Writes go through apply(), and reads return null when a key was never written.
 */
package com.telrorix.widget.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.telrorix.widget.model.WidgetConfiguration;
import com.telrorix.widget.model.WidgetLocalization;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

public abstract class WidgetDataSource<T> {

    /**
     * Shared with subclasses, which keep their own payload in this same preferences file.
     */
    protected final SharedPreferences sharedPreferences;
    protected final Gson gson;
    private Context context;

    public WidgetDataSource(Context context) {
        this.context = context.getApplicationContext();
        this.gson = new Gson();
        // The file name is the package name, so every data source instance reads and writes one
        // common store, and each payload needs a key of its own.
        this.sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * An implementation must pick a key other than widget_configuration and widget_localization,
     * or it would overwrite the shared entries.
     */
    public abstract void storeData(T data);

    public abstract T fetchData();

    public void storeConfiguration(WidgetConfiguration widgetConfiguration) {


        String jsonString =
                GsonInstrumentation.toJson(gson,widgetConfiguration);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getConfiguration call right after this one already sees the new JSON.
        sharedPreferences.edit().putString("widget_configuration", jsonString).apply();
    }

    @Nullable
    public WidgetConfiguration getConfiguration() {
        // A null default tells "never stored" apart from stored JSON, and that case returns null
        // instead of an object.
        String widgetConfiguration = sharedPreferences.getString("widget_configuration", null);
        if (widgetConfiguration != null) {
            return
                    GsonInstrumentation.fromJson(gson, widgetConfiguration, WidgetConfiguration.class);
        }
        return null;
    }

    public void storeLocalization(WidgetLocalization widgetLocalization) {

        String jsonString =
                GsonInstrumentation.toJson(gson,widgetLocalization);
        sharedPreferences.edit().putString("widget_localization", jsonString).apply();
    }

    @Nullable
    public WidgetLocalization getLocalization() {
        String widgetLocalization = sharedPreferences.getString("widget_localization", null);
        if (widgetLocalization != null) {
            return
                    GsonInstrumentation.fromJson(gson, widgetLocalization,WidgetLocalization.class);
        }
        return null;
    }
}

/*
 * Exposes two methods to React Native JavaScript that store upcoming-event data and widget text
 * for the home-screen widget, then ask every placed instance of that widget to refresh. Both
 * methods convert the bridge value into a model and hand it to a data source fetched once from the
 * shared WidgetDataSourceHolder with the application context. The update is broadcast only after
 * storing, so the refresh follows the stored change.
 */
package com.telrorix.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telrorix.widget.data.WidgetDataSourceHolder;
import com.telrorix.widget.data.upcoming.UpcomingWidgetDataSource;
import com.telrorix.widget.model.WidgetLocalization;
import com.telrorix.widget.model.upcoming.UpcomingEventList;
import com.telrorix.widget.provider.upcoming.UpcomingWidgetProvider;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public class UpcomingWidgetModule extends ReactContextBaseJavaModule {
    private static final String TAG = UpcomingWidgetModule.class.getName();

    private final UpcomingWidgetDataSource dataSource;

    public UpcomingWidgetModule(ReactApplicationContext reactContext) {
        super(reactContext);
        dataSource = WidgetDataSourceHolder.getInstance().getUpcomingWidgetDataSource(reactContext.getApplicationContext());
    }

    @Override
    public String getName() {
        // JavaScript reaches this module through NativeModules under this exact name, so renaming
        // it breaks those calls.
        return "UpcomingWidgetModule";
    }

    @ReactMethod
    public void setUpcomingEvents(ReadableArray upcomingEvents) {
        Log.d(TAG, "Set upcoming events " + upcomingEvents);
        UpcomingEventList upcomingEventList = UpcomingEventList.fromArray(upcomingEvents);
        dataSource.storeData(upcomingEventList);

        Context context = getReactApplicationContext().getApplicationContext();
        forceUpdateWidget(context);
    }

    @ReactMethod
    public void setLocalisation(ReadableMap localisations) {
        Log.d(TAG, "Set localization " + localisations);
        WidgetLocalization localization = WidgetLocalization.fromMap(localisations);
        dataSource.storeLocalization(localization);

        Context context = getReactApplicationContext().getApplicationContext();
        forceUpdateWidget(context);
    }

    /**
     * Sends an explicit ACTION_APPWIDGET_UPDATE broadcast to UpcomingWidgetProvider carrying the
     * IDs of all its widgets now placed, the same action and extra the system uses for a scheduled
     * refresh, so the provider's update handling runs at once. With no widget placed the ID array
     * is empty, but the broadcast still goes out.
     */
    private void forceUpdateWidget(Context context) {
        Intent widgetIntent = new Intent(context, UpcomingWidgetProvider.class);
        widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, UpcomingWidgetProvider.class));
        widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(widgetIntent);
    }
}

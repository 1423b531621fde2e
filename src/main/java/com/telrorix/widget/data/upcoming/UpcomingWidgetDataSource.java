/*
 * Stores and reads the widget's upcoming-events list as one JSON string under the
 * widget_upcoming_data key, in the same preferences file where the base class keeps configuration
 * and localization.
 */
package com.telrorix.widget.data.upcoming;

import android.content.Context;

import com.telrorix.widget.data.WidgetDataSource;
import com.telrorix.widget.model.upcoming.UpcomingEventList;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

public class UpcomingWidgetDataSource extends WidgetDataSource<UpcomingEventList> {

    public UpcomingWidgetDataSource(Context context) {
        super(context);
    }

    @Override
    public void storeData(UpcomingEventList upcomingEventList) {

        String jsonString =
                GsonInstrumentation.toJson(gson,upcomingEventList);
        sharedPreferences.edit().putString("widget_upcoming_data", jsonString).apply();
    }


    @Override
    public UpcomingEventList fetchData() {
        // Returns null until something has been stored; UpcomingWidgetViewsFactory.loadEvents
        // treats that as an empty list.
        String upcomingEventList = sharedPreferences.getString("widget_upcoming_data", null);
        if (upcomingEventList != null) {
            return
                    GsonInstrumentation.fromJson(gson, upcomingEventList, UpcomingEventList.class);
        }
        return null;
    }
}

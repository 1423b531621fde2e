package com.telrorix.widget.data;

import android.content.Context;

import com.telrorix.widget.data.upcoming.UpcomingWidgetDataSource;

/**
 * Keeps one data source per widget kind for the process, so the bridge module and the widget's
 * views factory read and write the same preferences through the same objects.
 */
public class WidgetDataSourceHolder {

    private static final WidgetDataSourceHolder INSTANCE = new WidgetDataSourceHolder();

    private UpcomingWidgetDataSource upcomingWidgetDataSource;

    private WidgetDataSourceHolder() {
    }

    public static WidgetDataSourceHolder getInstance() {
        return INSTANCE;
    }

    public synchronized UpcomingWidgetDataSource getUpcomingWidgetDataSource(Context context) {
        if (upcomingWidgetDataSource == null) {
            upcomingWidgetDataSource = new UpcomingWidgetDataSource(context);
        }
        return upcomingWidgetDataSource;
    }

    /** Drops the held data sources; the next call creates them again. */
    public synchronized void clear() {
        upcomingWidgetDataSource = null;
    }
}

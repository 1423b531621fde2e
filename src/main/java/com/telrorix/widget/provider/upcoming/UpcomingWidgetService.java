package com.telrorix.widget.provider.upcoming;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Serves the upcoming widget's list rows to the launcher.
 */
public class UpcomingWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new UpcomingWidgetViewsFactory(getApplicationContext());
    }
}

/*
 * Supplies the rows of the upcoming-events widget list. onCreate reads the stored configuration
 * and localization once, then loads the events; onDataSetChanged reloads only the events.
 * getViewAt builds each row from the current list and fetches the thumbnail synchronously through
 * Glide. All stored data comes from the UpcomingWidgetDataSource held by WidgetDataSourceHolder,
 * and onDestroy clears that holder.
 */
package com.telrorix.widget.provider.upcoming;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.telrorix.widget.R;
import com.telrorix.widget.data.WidgetDataSourceHolder;
import com.telrorix.widget.data.upcoming.UpcomingWidgetDataSource;
import com.telrorix.widget.model.WidgetConfiguration;
import com.telrorix.widget.model.WidgetLocalization;
import com.telrorix.widget.model.upcoming.UpcomingEvent;
import com.telrorix.widget.model.upcoming.UpcomingEventList;
import com.telrorix.widget.utils.Utils;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class UpcomingWidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    /**
     * Starts empty so getCount is 0 before onCreate; loadEvents replaces it as a whole rather than
     * changing it.
     */
    private List<UpcomingEvent> eventList;
    private WidgetConfiguration configuration;
    private WidgetLocalization localization;

    private static final String TAG = UpcomingWidgetViewsFactory.class.toString();

    public UpcomingWidgetViewsFactory(Context context) {
        this.context = context;
        this.eventList = new ArrayList<>();
    }

    @Override
    public void onCreate() {
        UpcomingWidgetDataSource dataSource =
                WidgetDataSourceHolder.getInstance().getUpcomingWidgetDataSource(context);
        // Configuration and localization are read only here, so later changes to them show up only
        // when the factory is created again.
        configuration = dataSource.getConfiguration();
        localization = dataSource.getLocalization();
        loadEvents();
    }

    @Override
    public void onDataSetChanged() {
        loadEvents();
    }

    @Override
    public void onDestroy() {
        WidgetDataSourceHolder.getInstance().clear();
    }

    @Override
    public int getCount() {
        return eventList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        UpcomingEvent event = eventList.get(position);

        if (event == null) {
            return null;
        }
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.upcoming_widget_layout_list_item);

        // Blocks this thread until Glide returns the bitmap or fails; on failure the thumbnail is
        // simply not set by this call.
        loadImage(rv, event.getThumbnailUrl());

        rv.setTextViewText(R.id.upcoming_item_title, event.getTitle());
        rv.setTextViewText(R.id.upcoming_item_time,Utils.getEventHour(event.getStartDate(), localization));

        // The pair's first value fills the numeric day view and its second fills the textual day
        // view.
        Pair<String, String> day = Utils.getEventDay(event.getStartDate(), localization);
        rv.setTextViewText(R.id.upcoming_item_day_numeric, day.first);
        rv.setTextViewText(R.id.upcoming_item_day_text, day.second);

        // INVISIBLE rather than GONE keeps the label's space, so live and non-live rows keep the
        // same layout.
        rv.setViewVisibility(R.id.upcoming_item_live_text, event.isLiveEvent() ? View.VISIBLE : View.INVISIBLE);

        // Without a configuration the row keeps the layout's colours and gets no fill-in intent
        // for clicks.
        if (configuration != null) {
            rv.setTextColor(R.id.upcoming_item_day_numeric, configuration.getPrimaryColor());
            rv.setInt(R.id.upcoming_item_divider_top, "setBackgroundColor" ,configuration.getPrimaryColor());
            Intent clickIntent = new Intent();
            String id = event.getId();
            clickIntent.setData(
                    Uri.parse( configuration.getDeeplinkPrefix()
                            + "://live/"
                            + id
                            + "?fromWidget=1"));
            rv.setOnClickFillInIntent(R.id.upcoming_item_container, clickIntent);
        }

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the single list-item layout used by getViewAt.
        return 1;
    }

    @Override
    public long getItemId(int i) {
        // UpcomingEvent does not override hashCode, so the id is the identity hash of the object
        // that fetchData parsed on the latest reload, not something derived from the event id.
        return eventList.get(i).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private void loadEvents() {
        WidgetDataSourceHolder dataSourceHolder = WidgetDataSourceHolder.getInstance();

        UpcomingWidgetDataSource dataSource = dataSourceHolder.getUpcomingWidgetDataSource(context);

        UpcomingEventList upcomingEventList = dataSource.fetchData();

        // Missing stored data gives an immutable empty list; otherwise only the events that
        // UpcomingEventList returns as future events are shown.
        if (upcomingEventList == null) {
            eventList = Collections.emptyList();
        } else {
            eventList = upcomingEventList.getFutureEvents();
        }
    }

    private void loadImage(RemoteViews rv, String imageManifestURL) {
        // Asks for a bitmap decoded to 220 by 124 pixels, with corners rounded by a radius of 14
        // pixels.
        FutureTarget<Bitmap> futureTarget =
                Glide.with(context)
                        .asBitmap()
                        .transform(new RoundedCorners(14))
                        .load(imageManifestURL)
                        .submit(220,124);
        try {
            Bitmap itemBitmap = futureTarget.get();
            rv.setImageViewBitmap(R.id.upcoming_item_thumbnail, itemBitmap);

        } catch (InterruptedException | ExecutionException e) {
            LogInstrumentation.d(TAG, "Error when thumbnail image to widget: " + e);
        }
    }
}

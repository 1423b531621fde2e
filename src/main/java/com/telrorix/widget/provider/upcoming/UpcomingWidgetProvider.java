/*
 * Redraws the upcoming-events widget for each id. The title and empty-list texts come from the
 * stored translation, or from string resources where it has no entry. The list is bound to
 * UpcomingWidgetService, and clicks go through a per-widget template. Once all ids are drawn, the
 * list data is marked changed so its rows are loaded again.
 */
package com.telrorix.widget.provider.upcoming;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.telrorix.widget.R;
import com.telrorix.widget.data.WidgetDataSourceHolder;
import com.telrorix.widget.model.WidgetLocalization;

import java.util.Map;

/**
 * The upcoming-events widget: a title and a list whose rows UpcomingWidgetService serves. Each
 * update redraws the frame and tells the list that its data changed.
 */
public class UpcomingWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetLocalization localization = WidgetDataSourceHolder.getInstance()
                .getUpcomingWidgetDataSource(context).getLocalization();
        // With no stored localization every text falls back to its string resource.
        Map<String, String> translation = localization == null ? null : localization.getTranslation();

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.upcoming_widget_layout);
            views.setTextViewText(R.id.upcoming_title,
                    text(context, translation, "translation_title", R.string.upcoming_widget_title));
            views.setTextViewText(R.id.upcoming_no_result_text,
                    text(context, translation, "translation_no_result", R.string.upcoming_widget_no_result));

            Intent adapter = new Intent(context, UpcomingWidgetService.class);
            adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            views.setRemoteAdapter(R.id.upcoming_list, adapter);
            // The no-result text is shown in place of the list while the adapter has no rows.
            views.setEmptyView(R.id.upcoming_list, R.id.upcoming_no_result_text);

            // Rows add their deep link as the data of this template.
            Intent click = new Intent(Intent.ACTION_VIEW);
            // The widget id as request code keeps one PendingIntent per widget. FLAG_MUTABLE lets
            // each row's fill-in intent set the data of this template.
            views.setPendingIntentTemplate(R.id.upcoming_list, PendingIntent.getActivity(context, appWidgetId,
                    click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // One call for all ids after the loop, so every list reloads from the freshly set
        // adapters.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.upcoming_list);
    }

    private static String text(Context context, Map<String, String> translation, String key, int fallback) {
        // A missing key and a key mapped to null both fall back; an empty string is shown as it
        // is.
        String value = translation == null ? null : translation.get(key);
        return value == null ? context.getString(fallback) : value;
    }
}

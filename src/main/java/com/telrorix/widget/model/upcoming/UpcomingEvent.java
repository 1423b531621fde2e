/*
 * Describes one widget event: id, title, thumbnail URL, and start and end times. Instances are
 * created only through fromMap from a React Native bridge map, since the constructor is private.
 * isLiveEvent compares the times with System.currentTimeMillis, so they are treated as
 * milliseconds since the epoch.
 */
package com.telrorix.widget.model.upcoming;

import com.facebook.react.bridge.ReadableMap;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

public class UpcomingEvent {

    private final String id;
    private final String title;
    private final String thumbnailUrl;
    private final long startDate;
    private final long endDate;

    private UpcomingEvent(String id,
                          String title,
                          String thumbnailUrl,
                          long startDate,
                          long endDate) {
        this.id = id;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    /**
     * Both bounds are strict: with startDate 1000 and endDate 5000, now 3000 is live, but now 1000
     * or 5000 is not. The result changes with the clock, so getViewAt checks it again on every
     * render.
     */
    public boolean isLiveEvent() {
        long now = System.currentTimeMillis();
        return startDate < now && now < endDate;
    }

    @Override
    public String toString() {
        return "UpcomingEvent{" +
                "id='" + id + '\'' +
                ", name='" + title + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", startDate=" + startDate  + '\'' +
                ", endDate=" + endDate +
                '}';
    }

    public static UpcomingEvent fromMap(ReadableMap map) {
        if (map == null) {
            return null;
        }

        // Dates arrive as decimal strings; a null or non-numeric value makes parseLong throw,
        // which logs an error and returns null instead of an event.
        String startDateStr = map.getString("startDate");
        String endDateStr = map.getString("endDate");
        long startDate;
        long endDate;

        try {
            startDate = Long.parseLong(startDateStr);
            endDate = Long.parseLong(endDateStr);
        } catch (Exception e) {
            LogInstrumentation.e("UpcomingEvent","Error while parsing upcoming event start date.");
            return null;
        }

        // id, title and thumbnailUrl are passed on unchecked, so any of them may be null in the
        // event.
        return new UpcomingEvent(
                map.getString("id"),
                map.getString("title"),
                map.getString("thumbnailUrl"),
                startDate, endDate);
    }
}

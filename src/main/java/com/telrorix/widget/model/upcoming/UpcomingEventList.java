package com.telrorix.widget.model.upcoming;

import com.facebook.react.bridge.ReadableArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The events JavaScript hands the widget, stored as JSON by UpcomingWidgetDataSource.
 */
public class UpcomingEventList {

    private final List<UpcomingEvent> events;

    public UpcomingEventList(List<UpcomingEvent> events) {
        this.events = events;
    }

    /** Reads each entry with UpcomingEvent.fromMap; an entry it cannot read stays as null. */
    public static UpcomingEventList fromArray(ReadableArray array) {
        List<UpcomingEvent> events = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                events.add(UpcomingEvent.fromMap(array.getMap(i)));
            }
        }
        return new UpcomingEventList(events);
    }

    /** The events that have not ended yet, in the stored order. */
    public List<UpcomingEvent> getFutureEvents() {
        List<UpcomingEvent> future = new ArrayList<>();
        if (events == null) {
            return future;
        }
        long now = System.currentTimeMillis();
        for (UpcomingEvent event : events) {
            if (event != null && event.getEndDate() > now) {
                future.add(event);
            }
        }
        return future;
    }
}

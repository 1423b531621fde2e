package com.telrorix.widget.utils;

import android.util.Pair;

import com.telrorix.widget.model.WidgetLocalization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats an event's start time for a widget row, in the language and region JavaScript set.
 */
public class Utils {

    private Utils() {
    }

    /** The start time as hours and minutes, for example "18:30". */
    public static CharSequence getEventHour(long startMs, WidgetLocalization localization) {
        return new SimpleDateFormat("HH:mm", locale(localization)).format(new Date(startMs));
    }

    /** The start day as its number ("15") and its short week-day name ("Tue"). */
    public static Pair<String, String> getEventDay(long startMs, WidgetLocalization localization) {
        Locale locale = locale(localization);
        Date date = new Date(startMs);
        return new Pair<>(new SimpleDateFormat("d", locale).format(date),
                new SimpleDateFormat("EEE", locale).format(date));
    }

    private static Locale locale(WidgetLocalization localization) {
        if (localization == null || localization.getLanguageCode() == null) {
            return Locale.getDefault();
        }
        String region = localization.getRegionCode();
        return region == null ? new Locale(localization.getLanguageCode())
                : new Locale(localization.getLanguageCode(), region);
    }
}

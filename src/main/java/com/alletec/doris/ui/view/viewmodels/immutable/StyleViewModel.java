/*
 * Mutable style fields with defaults, read by the UI; nothing here tells anyone when they change.
 */
package com.alletec.doris.ui.view.viewmodels.immutable;

import android.graphics.Color;

import com.alletec.doris.utils.format.DorisTimeFormatter;
import com.alletec.doris.utils.format.TimeFormatter;

/** Colours and time formats of the player UI. */
@SuppressWarnings("WeakerAccess")
public class StyleViewModel {

    public int accentColor = Color.parseColor("#E50914");
    public int adColor = Color.parseColor("#FFCC00");
    /**
     * parseColor reads eight hex digits as alpha then RGB: the same RGB as adColor with a leading
     * alpha pair, so it draws partly transparent.
     */
    public int playedAdColor = Color.parseColor("#66FFCC00");
    public TimeFormatter currentTimeFormatter = new DorisTimeFormatter(null);
    public TimeFormatter remainingTimeFormatter = new DorisTimeFormatter(null);
    public String dateTimeFormat = null;
}

package com.telrorix.widget.model;

/**
 * The widget's look and click target, stored as JSON by WidgetDataSource.
 */
public class WidgetConfiguration {

    private final int primaryColor;
    private final String deeplinkPrefix;

    public WidgetConfiguration(int primaryColor, String deeplinkPrefix) {
        this.primaryColor = primaryColor;
        this.deeplinkPrefix = deeplinkPrefix;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public String getDeeplinkPrefix() {
        return deeplinkPrefix;
    }
}

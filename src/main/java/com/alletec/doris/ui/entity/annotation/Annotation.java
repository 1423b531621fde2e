/*
 * Holds the settings of one time-bar mark, all fixed at build time except the rectangle height. A
 * Builder starts from defaults, takes chained setters, and build() hands itself to the private
 * constructor, which copies every field once. Because the copied values are primitives, enums and
 * strings, changing or reusing the Builder afterwards does not alter annotations already built.
 * getTimeBarPosition chooses between the live timestamp and the VOD position, so a mark is placed
 * by whichever of the two is set.
 */
package com.alletec.doris.ui.entity.annotation;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/**
 * A mark on the time bar: a chapter or highlight of a VOD (at a position in ms) or of a live
 * stream (at a wall-clock time in ms), drawn as a rectangle, a drawable or a text.
 */
public class Annotation {

    /**
     * Chooses how the mark is drawn; the Builder defaults to RECTANGLE.
     */
    public enum Type {
        RECTANGLE,
        DRAWABLE,
        TEXT,
    }

    public enum VerticalPosition {
        TOP,
        CENTER,
        BOTTOM,
    }

    public enum HorizontalPosition {
        START,
        CENTER,
        END,
    }

    private final Type type;
    private final VerticalPosition verticalPosition;
    private final HorizontalPosition horizontalPosition;
    /**
     * VOD position in ms; getTimeBarPosition uses it only when liveTimestamp is not positive.
     */
    private final long position;
    /**
     * Zero, the Builder default, or any negative value means the mark is placed by position
     * instead.
     */
    private final long liveTimestamp;
    private final float marginVerticalDp;
    private final boolean showOnFullScreenOnly;
    private final boolean scrubSticky;
    private final boolean clickable;
    private final boolean canDrawOutsideBounds;
    private final float minWidthInDp;
    @Nullable private final String name;
    @Nullable private final String thumbnailUrl;
    /**
     * The only non-final field: setRectangleHeight changes it on the built object itself, so every
     * holder of this Annotation sees the new height.
     */
    private float rectangleHeight;
    @DrawableRes private final int drawableResId;
    private final float drawableSizeInDp;
    @Nullable private final String text;
    private final float textSizeSp;
    private final int textColor;

    private Annotation(Builder builder) {
        type = builder.type;
        verticalPosition = builder.verticalPosition;
        horizontalPosition = builder.horizontalPosition;
        position = builder.position;
        liveTimestamp = builder.liveTimestamp;
        marginVerticalDp = builder.marginVerticalDp;
        showOnFullScreenOnly = builder.showOnFullScreenOnly;
        scrubSticky = builder.scrubSticky;
        clickable = builder.clickable;
        canDrawOutsideBounds = builder.canDrawOutsideBounds;
        minWidthInDp = builder.minWidthInDp;
        name = builder.name;
        thumbnailUrl = builder.thumbnailUrl;
        rectangleHeight = builder.rectangleHeight;
        drawableResId = builder.drawableResId;
        drawableSizeInDp = builder.drawableSizeInDp;
        text = builder.text;
        textSizeSp = builder.textSizeSp;
        textColor = builder.textColor;
    }

    /**
     * Where the mark sits on a time bar whose window starts at windowStartTimeMs: a live mark's
     * wall-clock time less the window start, otherwise its position.
     */
    public long getTimeBarPosition(long windowStartTimeMs) {
        // Example: liveTimestamp 1,000,060,000 with a window start of 1,000,000,000 gives 60,000,
        // one minute into the window. A timestamp before the window start gives a negative result.
        // With liveTimestamp 0, the VOD position is returned and windowStartTimeMs is ignored.
        return liveTimestamp > 0 ? liveTimestamp - windowStartTimeMs : position;
    }

    public Type getType() { return type; }
    public VerticalPosition getVerticalPosition() { return verticalPosition; }
    public HorizontalPosition getHorizontalPosition() { return horizontalPosition; }
    public long getPosition() { return position; }
    public long getLiveTimestamp() { return liveTimestamp; }
    public float getMarginVerticalDp() { return marginVerticalDp; }
    public boolean isShowOnFullScreenOnly() { return showOnFullScreenOnly; }
    public boolean isScrubSticky() { return scrubSticky; }
    public boolean isClickable() { return clickable; }
    public boolean isCanDrawOutsideBounds() { return canDrawOutsideBounds; }
    public float getMinWidthInDp() { return minWidthInDp; }
    @Nullable public String getName() { return name; }
    @Nullable public String getThumbnailUrl() { return thumbnailUrl; }
    public float getRectangleHeight() { return rectangleHeight; }
    public void setRectangleHeight(float rectangleHeight) { this.rectangleHeight = rectangleHeight; }
    public int getDrawableResId() { return drawableResId; }
    public float getDrawableSizeInDp() { return drawableSizeInDp; }
    @Nullable public String getText() { return text; }
    public float getTextSizeSp() { return textSizeSp; }
    public int getTextColor() { return textColor; }

    /**
     * Defaults: a rectangle centred on both axes, scrub-sticky and clickable, at least 2 dp wide
     * and 4 high, with 12 sp text. Position, live timestamp, margin, drawable id and drawable size
     * start at 0, and name, thumbnail URL and text start at null.
     */
    public static class Builder {
        private Type type = Type.RECTANGLE;
        private VerticalPosition verticalPosition = VerticalPosition.CENTER;
        private HorizontalPosition horizontalPosition = HorizontalPosition.CENTER;
        private long position;
        private long liveTimestamp;
        private float marginVerticalDp;
        private boolean showOnFullScreenOnly;
        private boolean scrubSticky = true;
        private boolean clickable = true;
        private boolean canDrawOutsideBounds;
        private float minWidthInDp = 2f;
        private String name;
        private String thumbnailUrl;
        private float rectangleHeight = 4f;
        private int drawableResId;
        private float drawableSizeInDp;
        private String text;
        private float textSizeSp = 12f;
        /**
         * ARGB opaque white.
         */
        private int textColor = 0xFFFFFFFF;

        public Builder setType(Type type) { this.type = type; return this; }
        public Builder setVerticalPosition(VerticalPosition value) { verticalPosition = value; return this; }
        public Builder setHorizontalPosition(HorizontalPosition value) { horizontalPosition = value; return this; }
        public Builder setPosition(long position) { this.position = position; return this; }
        /**
         * Only a value above zero switches getTimeBarPosition to live placement.
         */
        public Builder setLiveTimestamp(long liveTimestamp) { this.liveTimestamp = liveTimestamp; return this; }
        public Builder setMarginVerticalDp(float value) { marginVerticalDp = value; return this; }
        public Builder setShowOnFullScreenOnly(boolean value) { showOnFullScreenOnly = value; return this; }
        public Builder setScrubSticky(boolean value) { scrubSticky = value; return this; }
        public Builder setClickable(boolean value) { clickable = value; return this; }
        public Builder setCanDrawOutsideBounds(boolean value) { canDrawOutsideBounds = value; return this; }
        public Builder setMinWidthInDp(float value) { minWidthInDp = value; return this; }
        public Builder setName(String name) { this.name = name; return this; }
        public Builder setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; return this; }
        public Builder setRectangleHeight(float value) { rectangleHeight = value; return this; }
        public Builder setDrawableResId(int value) { drawableResId = value; return this; }
        public Builder setDrawableSizeInDp(float value) { drawableSizeInDp = value; return this; }
        public Builder setText(String text) { this.text = text; return this; }
        public Builder setTextSizeSp(float value) { textSizeSp = value; return this; }
        public Builder setTextColor(int value) { textColor = value; return this; }

        /**
         * Each call makes a new Annotation from the Builder's current values.
         */
        public Annotation build() { return new Annotation(this); }
    }
}

package com.telrorix.widget;

public final class R {
    private R() {
    }

    public static final class dimen {
        private dimen() {
        }

        public static int widget_min_height = 2131165977;

        public static int widget_min_width = 2131165978;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int upcoming_widget_background_shape = 2131231776;
        public static int upcoming_widget_circle_shape = 2131231777;

        public static int upcoming_widget_item_shadow_bottom = 2131231778;

        public static int upcoming_widget_item_shadow_top = 2131231779;
        public static int upcoming_widget_live_background_shape = 2131231780;

        public static int upcoming_widget_preview = 2131231781;
    }

    public static final class id {
        private id() {
        }

        public static int container = 2131362081;

        public static int upcoming_day_circle = 2131362838;

        public static int upcoming_item_container = 2131362839;
        public static int upcoming_item_day_numeric = 2131362840;
        public static int upcoming_item_day_text = 2131362841;

        public static int upcoming_item_divider_top = 2131362842;

        public static int upcoming_item_live_text = 2131362843;

        public static int upcoming_item_thumbnail = 2131362844;
        public static int upcoming_item_time = 2131362845;
        public static int upcoming_item_title = 2131362846;

        public static int upcoming_list = 2131362847;
        public static int upcoming_logo = 2131362848;
        public static int upcoming_no_result_text = 2131362849;

        public static int upcoming_title = 2131362850;
        public static int widget_background_image = 2131362878;
    }

    public static final class layout {
        private layout() {
        }

        public static int upcoming_widget_layout = 2131558681;

        public static int upcoming_widget_layout_list_item = 2131558682;
    }

    public static final class string {
        private string() {
        }

        public static int upcoming_widget_live = 2131821024;

        public static int upcoming_widget_no_result = 2131821025;
        public static int upcoming_widget_title = 2131821026;
    }

    public static final class xml {
        private xml() {
        }

        public static int upcoming_widget_provider = 2132017163;
    }
}

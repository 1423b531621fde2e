package com.telrorix.vespergrid;

public final class R {
    private R() { }

    public static final class font {
        private font() { }

        public static int font1 = 2131296256;
        public static int font2 = 2131296257;

    }

    public static final class color {
        private color() { }

        public static int epg_background = 2131099887;
        public static int epg_live_program_background = 2131099888;

        public static int epg_lock_background = 2131099889;

        public static int epg_program_background = 2131099890;
        public static int epg_program_background_rating = 2131099891;
        public static int translucent_white = 2131100532;
        public static int white = 2131100540;
    }

    public static final class dimen {
        private dimen() { }

        public static int epg_row_height = 2131165424;

        public static int epg_width_one_min = 2131165425;
    }

    public static final class drawable {
        private drawable() { }

        public static int background_channel_shadow = 2131230824;
        public static int background_epg_live_program = 2131230825;
        public static int background_epg_program = 2131230826;
        public static int background_epg_program_from_beginning = 2131230827;
        public static int background_epg_program_rating = 2131230828;
        public static int background_timeline_shadow = 2131230829;
        public static int foreground_epg_program = 2131231093;

        public static int icon_arrow_left = 2131231415;

        public static int icon_arrow_right = 2131231416;

        public static int icon_back_to_now = 2131231417;

        public static int icon_forward_to_now = 2131231419;
        public static int icon_live_dot = 2131231420;
        public static int icon_live_play = 2131231421;
        public static int icon_lock = 2131231422;
        public static int icon_star = 2131231423;

        public static int icon_watch_from_beginning = 2131231424;
    }

    public static final class layout {
        private layout() { }

        public static int item_epg_channel = 2131558522;
        public static int item_epg_combined_category = 2131558523;
        public static int item_epg_combined_row = 2131558524;
        public static int item_epg_day_text = 2131558525;
        public static int item_epg_program = 2131558526;
        public static int item_epg_time_slot = 2131558527;
        public static int layout_epg_day_selector = 2131558529;
        public static int layout_epg_program = 2131558530;
        public static int layout_epg_view = 2131558531;

    }

    public static final class id {
        private id() { }

        public static int arrow_left = 2131361903;
        public static int arrow_right = 2131361904;
        public static int category_name_view = 2131362003;
        public static int channel_container = 2131362013;
        public static int channel_name_view = 2131362014;
        public static int content_container = 2131362092;
        public static int day_selector_root = 2131362110;
        public static int day_text = 2131362111;
        public static int epg_corner_view = 2131362179;
        public static int epg_current_time_indicator = 2131362180;
        public static int epg_day_selector_view = 2131362181;
        public static int epg_day_text = 2131362182;
        public static int epg_row_view = 2131362183;
        public static int epg_shadow = 2131362184;
        public static int epg_timeline_shadow = 2131362185;
        public static int epg_timeline_view = 2131362186;
        public static int epg_to_now_icon = 2131362187;
        public static int epg_vertical_view = 2131362188;
        public static int favorite_logo = 2131362255;

        public static int image = 2131362320;
        public static int live_dot = 2131362362;
        public static int live_play_icon = 2131362366;
        public static int lock = 2131362369;
        public static int play_from_beginning_icon = 2131362560;

        public static int program_rating = 2131362571;
        public static int program_time = 2131362572;
        public static int program_title = 2131362573;
        public static int sticky_offset_cover = 2131362717;
        public static int time = 2131362796;
        public static int view_coroutine_scope = 2131362857;
    }
}

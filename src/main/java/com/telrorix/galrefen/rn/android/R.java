package com.telrorix.galrefen.rn.android;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int galrefen_font = 2131821030;
    }

    public static final class id {
        private id() {}

        public static int galrefen_player_view = 2131362854;
    }
}

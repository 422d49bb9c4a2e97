package com.pririlix.jazzcat.biomechanicalskullfree;

public final class R {
    public static final class array {
        public static final int color_names=0x7f060000;
        public static final int direction_values_lr=0x7f060004;
        public static final int direction_values_ud=0x7f060003;
        public static final int fps_values=0x7f060001;
        public static final int speed_values=0x7f060002;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int red_alientext=0x7f020001;
        public static final int red_background=0x7f020002;
        public static final int red_ekg_merged=0x7f020003;
        public static final int red_scheme_mid_merged=0x7f020004;
        public static final int red_skull_scheme_merged=0x7f020005;
        public static final int thumbnail=0x7f020006;
    }
    public static final class id {
        public static final int dialog_main=0x7f070000;
        public static final int more_apps_button=0x7f070002;
        public static final int upgrade_button=0x7f070001;
    }
    public static final class layout {
        public static final int dialog_main=0x7f030000;
        public static final int main=0x7f030001;
        public static final int preferencelayout=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int button_continue=0x7f05000b;
        public static final int button_more_apps_text=0x7f050009;
        public static final int button_settings=0x7f05000a;
        public static final int button_upgrade_text=0x7f050008;
        public static final int description=0x7f050002;
        public static final int dialog_text=0x7f050003;
        public static final int hello=0x7f050000;
        public static final int link_market_full=0x7f050006;
        public static final int link_market_more=0x7f050005;
        public static final int preference_title=0x7f050004;
        public static final int preference_upgrade_text=0x7f050007;
        public static final int select_toast=0x7f05000c;
        public static final int version_name=0x7f05000d;
    }
    public static final class xml {
        public static final int bioskullgl=0x7f040000;
        public static final int bioskullpreferences=0x7f040001;
    }
}

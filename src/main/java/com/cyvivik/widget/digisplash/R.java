package com.cyvivik.widget.digisplash;

public final class R {
    public static final class color {
        public static final int splash_bkg = 0x7f0f00db;
        public static final int splash_bkg_end = 0x7f0f00dc;
        public static final int splash_bkg_start = 0x7f0f00dd;
    }
    public static final class drawable {
        public static final int ic_end_digi_splash = 0x7f02013c;
        public static final int ic_launcher = 0x7f020147;
        public static final int ic_mid_digi_splash = 0x7f020158;
        public static final int ic_start_digi_splash = 0x7f02016f;
        public static final int symbol_effect_gradient = 0x7f020250;
    }
    public static final class id {
        public static final int animated_splash_view = 0x7f100184;
        public static final int mask_splash = 0x7f100187;
        public static final int splash_gradient_effect = 0x7f100186;
        public static final int splash_symbol = 0x7f100185;
    }
    public static final class layout {
        public static final int view_animate_splashscreen = 0x7f040099;
    }
    public static final class string {
        public static final int app_name = 0x7f080159;
    }
}

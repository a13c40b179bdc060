package androidx.cardview;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int cardBackgroundColor = 2130903110; // 0x7f030046
        public static final int cardCornerRadius   = 2130903111; // 0x7f030047
        public static final int cardElevation      = 2130903112; // 0x7f030048
        public static final int cardMaxElevation   = 2130903113; // 0x7f030049
        public static final int cardPreventCornerOverlap = 2130903114; // 0x7f03004a
        public static final int cardUseCompatPadding     = 2130903115; // 0x7f03004b
        public static final int cardViewStyle      = 2130903116; // 0x7f03004c
        public static final int contentPadding     = 2130903156; // 0x7f030074
        public static final int contentPaddingBottom = 2130903157; // 0x7f030075
        public static final int contentPaddingLeft   = 2130903158; // 0x7f030076
        public static final int contentPaddingRight  = 2130903159; // 0x7f030077
        public static final int contentPaddingTop    = 2130903160; // 0x7f030078

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background   = 2131034154; // 0x7f05002a
        public static final int cardview_light_background  = 2131034155; // 0x7f05002b
        public static final int cardview_shadow_end_color  = 2131034156; // 0x7f05002c
        public static final int cardview_shadow_start_color = 2131034157; // 0x7f05002d

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131099730; // 0x7f060052
        public static final int cardview_default_elevation   = 2131099731; // 0x7f060053
        public static final int cardview_default_radius      = 2131099732; // 0x7f060054

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView            = 2131623946; // 0x7f0e000a
        public static final int CardView                 = 2131624099; // 0x7f0e00a3
        public static final int CardView_Dark            = 2131624100; // 0x7f0e00a4
        public static final int CardView_Light           = 2131624101; // 0x7f0e00a5

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CardView = new int[]{
            android.R.attr.minWidth,
            android.R.attr.minHeight,
            // positions 2..
            2130903110,
            2130903111,
            2130903112,
            2130903113,
            2130903114,
            2130903115,
            2130903156,
            2130903157,
            2130903158,
            2130903159,
            2130903160
        };

        /** Index for android.R.attr.minWidth */
        public static final int CardView_android_minWidth = 0;
        /** Index for android.R.attr.minHeight */
        public static final int CardView_android_minHeight = 1;

        public static final int CardView_cardBackgroundColor   = 2;
        public static final int CardView_cardCornerRadius      = 3;
        public static final int CardView_cardElevation         = 4;
        public static final int CardView_cardMaxElevation      = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding  = 7;
        public static final int CardView_contentPadding        = 8;
        public static final int CardView_contentPaddingBottom  = 9;
        public static final int CardView_contentPaddingLeft    = 10;
        public static final int CardView_contentPaddingRight   = 11;
        public static final int CardView_contentPaddingTop     = 12;

        private styleable() {
        }
    }
}

package androidx.viewpager;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130903080;
        public static final int font = 2130903312;
        public static final int fontProviderAuthority = 2130903316;
        public static final int fontProviderCerts = 2130903317;
        public static final int fontProviderFetchStrategy = 2130903318;
        public static final int fontProviderFetchTimeout = 2130903319;
        public static final int fontProviderPackage = 2130903320;
        public static final int fontProviderQuery = 2130903321;
        public static final int fontStyle = 2130903322;
        public static final int fontVariationSettings = 2130903323;
        public static final int fontWeight = 2130903324;
        public static final int ttcIndex = 2130903705;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034264;
        public static final int notification_icon_bg_color = 2131034265;
        public static final int ripple_material_light = 2131034281;
        public static final int secondary_text_default_material_light = 2131034283;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099750;
        public static final int compat_button_inset_vertical_material = 2131099751;
        public static final int compat_button_padding_horizontal_material = 2131099752;
        public static final int compat_button_padding_vertical_material = 2131099753;
        public static final int compat_control_corner_material = 2131099754;
        public static final int compat_notification_large_icon_max_height = 2131099755;
        public static final int compat_notification_large_icon_max_width = 2131099756;
        public static final int notification_action_icon_size = 2131099902;
        public static final int notification_action_text_size = 2131099903;
        public static final int notification_big_circle_margin = 2131099904;
        public static final int notification_content_margin_start = 2131099905;
        public static final int notification_large_icon_height = 2131099906;
        public static final int notification_large_icon_width = 2131099907;
        public static final int notification_main_column_padding_top = 2131099908;
        public static final int notification_media_narrow_margin = 2131099909;
        public static final int notification_right_icon_size = 2131099910;
        public static final int notification_right_side_padding_top = 2131099911;
        public static final int notification_small_icon_background_padding = 2131099912;
        public static final int notification_small_icon_size_as_large = 2131099913;
        public static final int notification_subtext_size = 2131099914;
        public static final int notification_top_pad = 2131099915;
        public static final int notification_top_pad_large_text = 2131099916;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165401;
        public static final int notification_bg = 2131165402;
        public static final int notification_bg_low = 2131165403;
        public static final int notification_bg_low_normal = 2131165404;
        public static final int notification_bg_low_pressed = 2131165405;
        public static final int notification_bg_normal = 2131165406;
        public static final int notification_bg_normal_pressed = 2131165407;
        public static final int notification_icon_background = 2131165408;
        public static final int notification_template_icon_bg = 2131165409;
        public static final int notification_template_icon_low_bg = 2131165410;
        public static final int notification_tile_bg = 2131165411;
        public static final int notify_panel_notification_icon_bg = 2131165412;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131230767;
        public static final int action_divider = 2131230769;
        public static final int action_image = 2131230770;
        public static final int action_text = 2131230776;
        public static final int actions = 2131230777;
        public static final int async = 2131230785;
        public static final int blocking = 2131230791;
        public static final int chronometer = 2131230854;
        public static final int forever = 2131230922;
        public static final int icon = 2131230932;
        public static final int icon_group = 2131230933;
        public static final int info = 2131230957;
        public static final int italic = 2131230960;
        public static final int line1 = 2131230972;
        public static final int line3 = 2131230973;
        public static final int normal = 2131231036;
        public static final int notification_background = 2131231037;
        public static final int notification_main_column = 2131231038;
        public static final int notification_main_column_container = 2131231039;
        public static final int right_icon = 2131231059;
        public static final int right_side = 2131231060;
        public static final int tag_transition_group = 2131231114;
        public static final int tag_unhandled_key_event_manager = 2131231115;
        public static final int tag_unhandled_key_listeners = 2131231116;
        public static final int text = 2131231118;
        public static final int text2 = 2131231119;
        public static final int time = 2131231130;
        public static final int title = 2131231131;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296272;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427453;
        public static final int notification_action_tombstone = 2131427454;
        public static final int notification_template_custom_big = 2131427462;
        public static final int notification_template_icon_group = 2131427463;
        public static final int notification_template_part_chronometer = 2131427467;
        public static final int notification_template_part_time = 2131427468;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131689599;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755317;
        public static final int TextAppearance_Compat_Notification_Info = 2131755318;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755320;
        public static final int TextAppearance_Compat_Notification_Time = 2131755323;
        public static final int TextAppearance_Compat_Notification_Title = 2131755325;
        public static final int Widget_Compat_NotificationActionContainer = 2131755496;
        public static final int Widget_Compat_NotificationActionText = 2131755497;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_alpha = 2;
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130903080};
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903312, 2130903322, 2130903323, 2130903324, 2130903705};
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFetchStrategy = 2;
        public static int FontFamily_fontProviderFetchTimeout = 3;
        public static int FontFamily_fontProviderPackage = 4;
        public static int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {2130903316, 2130903317, 2130903318, 2130903319, 2130903320, 2130903321};
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static final int[] GradientColorItem = {16843173, 16844052};
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_type = 2;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

        private styleable() {
        }
    }
}

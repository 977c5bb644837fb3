/*
 * Groups fixed int identifiers into four nested holder classes, Attr, Dimen, Id and Styleable,
 * with no methods or state beyond these constants. Styleable ties the others together: each of its
 * int arrays lists attribute ids, some of them the Attr values in this file, and each index
 * constant gives the position of one id in its array. Every field is a static final int with a
 * constant initialiser, so Java copies the value into any code that uses it at compile time, and
 * changing a value means recompiling those callers.
 */
package unnamed;

public final class AppResources2 {

    /**
     * Attribute ids, several of which reappear as literal values inside the Styleable arrays. A
     * value changed here must also be changed there, or the index constants will point at a
     * different id.
     */
    public static final class Attr {

        public static final int alpha = 2130903082;
        public static final int font = 2130903180;
        public static final int fontProviderAuthority = 2130903182;
        public static final int fontProviderCerts = 2130903183;
        public static final int fontProviderFetchStrategy = 2130903184;
        public static final int fontProviderFetchTimeout = 2130903185;
        public static final int fontProviderPackage = 2130903186;
        public static final int fontProviderQuery = 2130903187;
        public static final int fontStyle = 2130903188;
        public static final int fontVariationSettings = 2130903189;
        public static final int fontWeight = 2130903190;
        public static final int ttcIndex = 2130903354;
    }

    /**
     * Plain id constants with no link to the other classes in this file. Only their values matter
     * to code that looks them up.
     */
    public static final class Dimen {

        public static final int compat_button_inset_horizontal_material = 2131099727;
        public static final int compat_button_inset_vertical_material = 2131099728;
        public static final int compat_button_padding_horizontal_material = 2131099729;
        public static final int compat_button_padding_vertical_material = 2131099730;
        public static final int compat_control_corner_material = 2131099731;
        public static final int compat_notification_large_icon_max_height = 2131099732;
        public static final int compat_notification_large_icon_max_width = 2131099733;
        public static final int notification_action_icon_size = 2131099778;
        public static final int notification_action_text_size = 2131099779;
        public static final int notification_big_circle_margin = 2131099780;
        public static final int notification_content_margin_start = 2131099781;
        public static final int notification_large_icon_height = 2131099782;
        public static final int notification_large_icon_width = 2131099783;
        public static final int notification_main_column_padding_top = 2131099784;
        public static final int notification_media_narrow_margin = 2131099785;
        public static final int notification_right_icon_size = 2131099786;
        public static final int notification_right_side_padding_top = 2131099787;
        public static final int notification_small_icon_background_padding = 2131099788;
        public static final int notification_small_icon_size_as_large = 2131099789;
        public static final int notification_subtext_size = 2131099790;
        public static final int notification_top_pad = 2131099791;
        public static final int notification_top_pad_large_text = 2131099792;
    }

    /**
     * Id constants. Unlike Attr, none of them appears in any Styleable array here.
     */
    public static final class Id {

        public static final int action_container = 2131230737;
        public static final int action_divider = 2131230739;
        public static final int action_image = 2131230740;
        public static final int action_text = 2131230752;
        public static final int actions = 2131230753;
        public static final int async = 2131230761;
        public static final int blocking = 2131230764;
        public static final int chronometer = 2131230789;
        public static final int forever = 2131230830;
        public static final int icon = 2131230838;
        public static final int icon_group = 2131230839;
        public static final int info = 2131230843;
        public static final int italic = 2131230847;
        public static final int line1 = 2131230852;
        public static final int line3 = 2131230853;
        public static final int normal = 2131230887;
        public static final int notification_background = 2131230889;
        public static final int notification_main_column = 2131230890;
        public static final int notification_main_column_container = 2131230891;
        public static final int right_icon = 2131230909;
        public static final int right_side = 2131230910;
        public static final int tag_transition_group = 2131230954;
        public static final int tag_unhandled_key_event_manager = 2131230955;
        public static final int tag_unhandled_key_listeners = 2131230956;
        public static final int text = 2131230957;
        public static final int text2 = 2131230958;
        public static final int time = 2131230961;
        public static final int title = 2131230963;
    }

    /**
     * Each array is in ascending numeric order. Each Name_attr constant is the zero-based position
     * of that attribute inside array Name, so the constants follow array order, not alphabetical
     * order.
     */
    public static final class Styleable {

        /**
         * Worked example: ColorStateListItem_alpha is 2, and entry 2 of this array is 2130903082,
         * the same value as Attr.alpha. The two other entries sit at 0 and 1 because their ids are
         * smaller.
         */
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130903082};
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        /**
         * Its six entries equal Attr.fontProviderAuthority through Attr.fontProviderQuery in that
         * order, matching the FontFamily_ index constants 0 to 5 further down.
         */
        public static final int[] FontFamily = new int[]{2130903182, 2130903183, 2130903184, 2130903185, 2130903186, 2130903187};
        /**
         * Positions 0 to 4 hold ids outside Attr, and positions 5 to 9 hold Attr.font, fontStyle,
         * fontVariationSettings, fontWeight and ttcIndex. Because the order is by value,
         * android_fontWeight is 1 while android_fontStyle is 2, so always read an index from its
         * constant and never from name order.
         */
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903180, 2130903188, 2130903189, 2130903190, 2130903354};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        /**
         * These come after the FontFamilyFont constants but index the FontFamily array, not
         * FontFamilyFont.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Twelve ids, none from Attr. The index constants below cover all twelve positions, 0
         * through 11, exactly once.
         */
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        /**
         * Two ids, with color at 0 and offset at 1. Entry 0 is the same id as entry 0 of
         * ColorStateListItem.
         */
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
    }
}

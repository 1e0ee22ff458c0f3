/*
 * Public static resource ids. Eleven raw lettered values come first, then named fields that
 * reference color resources of the generated R class. Every field is non-final.
 */
package ui.chat.widget;

public abstract class StringIds {
    public static int a = 2131100760;
    public static int b = 2131100761;
    public static int c = 2131100762;
    public static int d = 2131100765;
    public static int e = 2131100766;
    public static int f = 2131100767;
    public static int g = 2131100768;
    public static int h = 2131100769;
    public static int i = 2131100770;
    public static int j = 2131100781;
    public static int k = 2131100782;

    // The structured content's colours, under the names its builders read.
    public static int accentBackground = com.altarex.R.color.structured_accent_background;
    public static int accentText = com.altarex.R.color.structured_accent_text;
    public static int buttonBackground = com.altarex.R.color.structured_button_background;
    public static int buttonText = com.altarex.R.color.structured_button_text;
    public static int defaultBackground = com.altarex.R.color.structured_default_background;
    public static int defaultText = com.altarex.R.color.structured_default_text;
    /**
     * Disabled and enabled button borders read separate colors, so each state can be styled on its
     * own.
     */
    public static int disabledButtonBorder = com.altarex.R.color.structured_disabled_button_border;
    public static int enabledButtonBorder = com.altarex.R.color.structured_enabled_button_border;
    public static int imageBorder = com.altarex.R.color.structured_image_border;
    public static int quickReplyBackground = com.altarex.R.color.structured_quick_reply_background;
    public static int quickReplyStroke = com.altarex.R.color.structured_quick_reply_stroke;
    public static int quickReplyText = com.altarex.R.color.structured_quick_reply_text;
    public static int textBackground = com.altarex.R.color.structured_text_background;
    /**
     * The snake_case fields from here on are further color references. Each names a resource
     * distinct from every camel-case field above.
     */
    public static int disabled_background = com.altarex.R.color.structured_disabled_background;
    public static int disabled_text = com.altarex.R.color.structured_disabled_text;
    public static int separator_default = com.altarex.R.color.structured_separator_default;
}

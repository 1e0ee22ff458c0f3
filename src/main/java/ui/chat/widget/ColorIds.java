/*
 * Public static resource ids. Four raw lettered values come first, then named fields that take
 * their ids from boolean resources of the generated R class. Every field is non-final, so a
 * reassignment changes what each later reader gets.
 */
package ui.chat.widget;

public abstract class ColorIds {
    public static int a = 2131034118;
    public static int b = 2131034132;
    public static int c = 2131034171;
    public static int d = 2131034182;

    /**
     * Also a boolean resource, but kept apart from the structured content flags below.
     */
    public static int elementDescriptionsEnabled = com.altarex.R.bool.element_descriptions_enabled;

    // The structured content's flags, under the names its builders read.
    public static int nightModeStyle = com.altarex.R.bool.structured_night_mode_style;
    public static int forceThemeColors = com.altarex.R.bool.structured_force_theme_colors;
    public static int isTablet = com.altarex.R.bool.structured_is_tablet;
    public static int useDefaultButtonColors = com.altarex.R.bool.structured_use_default_button_colors;
    public static int showButtonBorder = com.altarex.R.bool.structured_show_button_border;
    public static int long_press_enabled = com.altarex.R.bool.structured_long_press_enabled;
    public static int use_default_border_color = com.altarex.R.bool.structured_use_default_border_color;
    public static int disabled_border_enabled = com.altarex.R.bool.structured_disabled_border_enabled;
}

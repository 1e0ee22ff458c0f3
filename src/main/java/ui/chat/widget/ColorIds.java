package ui.chat.widget;

/**
 * Fields are public, static and not final, so any code may reassign them.
 */
public abstract class ColorIds {
    public static int a = 2131034118;
    public static int b = 2131034132;
    public static int c = 2131034171;
    public static int d = 2131034182;

    public static int elementDescriptionsEnabled = com.altarex.R.bool.element_descriptions_enabled;
}

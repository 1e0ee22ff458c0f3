package ui.chat.widget;

/**
 * Fields are public, static and not final, so any code may reassign them.
 */
public abstract class DrawableIds {
    public static int a = 2131231053;
    public static int b = 2131231220;
    public static int c = 2131231236;

    // The pinned drawables (values/public.xml), under the names the builders read.
    public static int buttonBackground = a;
    public static int dropShadow = b;
    public static int layoutBorder = c;
}

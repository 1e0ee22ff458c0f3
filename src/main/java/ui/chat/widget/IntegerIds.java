package ui.chat.widget;

/**
 * Fields are public, static and not final, so any code may reassign them.
 */
public abstract class IntegerIds {
    public static int a = 2131361813;
    public static int b = 2131361822;
    public static int c = 2131361824;
    public static int d = 2131361896;
    public static int e = 2131361897;
}

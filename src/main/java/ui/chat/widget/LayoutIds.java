package ui.chat.widget;

/**
 * Public static non-final fields; nothing here stops another class from overwriting these values.
 */
public abstract class LayoutIds {
    public static int a = 2131492943;
    public static int b = 2131492944;
    public static int c = 2131492945;
    public static int d = 2131492946;
    public static int e = 2131492947;
    public static int f = 2131492948;
    public static int g = 2131492949;
    public static int h = 2131492950;
    public static int i = 2131492951;
    public static int j = 2131492952;
    public static int k = 2131492953;
    public static int l = 2131492954;
}

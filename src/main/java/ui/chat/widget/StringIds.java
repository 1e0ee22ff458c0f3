package ui.chat.widget;

/**
 * Public static non-final fields: any code can overwrite these values at runtime.
 */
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
}

package ui.chat.widget;

/**
 * Public static non-final ints; a write from anywhere changes what every later reader sees.
 */
public abstract class ViewIds {
    public static int a = 2131296412;
    public static int b = 2131296413;
    public static int c = 2131296414;
    public static int d = 2131296415;
    public static int e = 2131296423;
    public static int f = 2131296424;
    public static int g = 2131296425;
    public static int h = 2131296610;
    public static int i = 2131296611;
    public static int j = 2131296612;
    public static int k = 2131296617;
    public static int l = 2131296651;
    public static int m = 2131296659;
    public static int n = 2131296660;
    public static int o = 2131296782;
    public static int p = 2131296904;
    public static int q = 2131296905;
    public static int r = 2131297118;
}

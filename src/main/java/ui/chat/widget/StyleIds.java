/*
 * Public static resource ids. Twelve raw lettered values come first, then named fields that copy
 * lettered values.
 */
package ui.chat.widget;

public abstract class StyleIds {
    public static int a = 2131886323;
    public static int b = 2131886324;
    public static int c = 2131886328;
    public static int d = 2131886329;
    public static int e = 2131886330;
    public static int f = 2131886331;
    public static int g = 2131886332;
    public static int h = 2131886333;
    public static int i = 2131886374;
    public static int j = 2131886482;
    public static int k = 2131886483;
    public static int l = 2131886484;

    // The spoken labels, under the names the accessibility labels read (values/public.xml pins each).
    public static int buttonLabel = b;
    public static int describedAs = c;
    public static int elementCount = d;
    public static int imageLabel = f;
    public static int linkLabel = h;
    public static int mapLabel = i;
    public static int noDescription = k;
    public static int textLabel = l;

    /**
     * These aliases are assigned the same way, so they also keep the value the lettered field had
     * at class initialisation.
     */
    public static int button = a;
    public static int image = e;
    public static int link = g;
    public static int mapMarkerTitle = j;
}

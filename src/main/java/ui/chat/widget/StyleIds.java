package ui.chat.widget;

/**
 * Public static non-final fields; a write from anywhere changes them for every later reader.
 */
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
    public static int buttonLabel = com.altarex.R.string.sc_button_label;
    public static int describedAs = com.altarex.R.string.sc_described_as;
    public static int elementCount = com.altarex.R.string.sc_element_count;
    public static int imageLabel = com.altarex.R.string.sc_image_label;
    public static int linkLabel = com.altarex.R.string.sc_link_label;
    public static int mapLabel = com.altarex.R.string.sc_map_label;
    public static int noDescription = com.altarex.R.string.sc_no_description;
    public static int textLabel = com.altarex.R.string.sc_text_label;
}

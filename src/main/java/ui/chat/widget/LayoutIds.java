/*
 * Public static layout resource ids. Twelve raw lettered values come first, then named layouts
 * taken from the generated R class, all non-final.
 */
package ui.chat.widget;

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

    // The structured content's layouts, under the names its builders inflate.
    public static int quickReplyButton = com.altarex.R.layout.structured_quick_reply_button;
    public static int text = com.altarex.R.layout.structured_text;
    public static int button = com.altarex.R.layout.structured_button;
    public static int map = com.altarex.R.layout.structured_map;
    public static int image = com.altarex.R.layout.structured_image;
    public static int quickReplies = com.altarex.R.layout.structured_quick_replies;
    public static int verticalLayout = com.altarex.R.layout.structured_vertical_layout;
    public static int horizontalLayout = com.altarex.R.layout.structured_horizontal_layout;
    /**
     * verticalLayoutSeparator and vertical_separator reference the same layout, as do
     * horizontalLayoutSeparator and horizontal_separator. Either name of a pair inflates the same
     * file.
     */
    public static int verticalLayoutSeparator = com.altarex.R.layout.structured_vertical_separator;
    public static int horizontalLayoutSeparator = com.altarex.R.layout.structured_horizontal_separator;
    public static int vertical_separator = com.altarex.R.layout.structured_vertical_separator;
    public static int horizontal_separator = com.altarex.R.layout.structured_horizontal_separator;
    /**
     * The carousel layout has its own resource, shared with no other field here.
     */
    public static int carousel = com.altarex.R.layout.structured_carousel;
}

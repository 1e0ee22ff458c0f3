/*
 * Public static integer resource ids. Five raw lettered values come first, then four named fields
 * taken from integer resources of the generated R class, all non-final.
 */
package ui.chat.widget;

public abstract class IntegerIds {
    public static int a = 2131361813;
    public static int b = 2131361822;
    public static int c = 2131361824;
    public static int d = 2131361896;
    public static int e = 2131361897;

    // The structured content's numbers, under the names its builders read.
    public static int buttonMaxLines = com.altarex.R.integer.structured_button_max_lines;
    public static int carouselPeek = com.altarex.R.integer.structured_carousel_peek;
    public static int mapZoom = com.altarex.R.integer.structured_map_zoom;
    public static int quickReplyMaxLength = com.altarex.R.integer.structured_quick_reply_max_length;
}

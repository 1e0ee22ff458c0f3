/*
 * Public static view and tag ids. Eighteen raw lettered values come first, then named ids taken
 * from the generated R class. Every field is non-final.
 */
package ui.chat.widget;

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

    // The structured content's view ids and tag keys, under the names its builders look up.
    public static int actionContainer = com.altarex.R.id.structured_action_container;
    public static int separator = com.altarex.R.id.structured_separator;
    /**
     * separatorDivider and lp_separator reference the same id, so a lookup under either name finds
     * the same view.
     */
    public static int separatorDivider = com.altarex.R.id.structured_separator_line;
    public static int lp_separator = com.altarex.R.id.structured_separator_line;
    public static int mapView = com.altarex.R.id.structured_map_view;
    public static int buttonText = com.altarex.R.id.structured_button_text;
    public static int image = com.altarex.R.id.structured_image;
    public static int viewPager = com.altarex.R.id.structured_view_pager;
    public static int pageIndicator = com.altarex.R.id.structured_page_indicator;
    /**
     * The left and right arrows have separate ids, so each can be found and changed on its own.
     */
    public static int arrowLeft = com.altarex.R.id.structured_arrow_left;
    public static int arrowRight = com.altarex.R.id.structured_arrow_right;
    public static int tagSelected = com.altarex.R.id.structured_tag_selected;
    /**
     * tagStyle and border_style_tag share one id. A tag stored under one name is read back under
     * the other.
     */
    public static int tagStyle = com.altarex.R.id.structured_tag_style;
    public static int border_style_tag = com.altarex.R.id.structured_tag_style;
    /**
     * tagSelected and tagDisabled use distinct ids, so both tags can sit on the same view without
     * overwriting each other.
     */
    public static int tagDisabled = com.altarex.R.id.structured_tag_disabled;
}

/*
 * Public static dimension resource ids. Twenty raw lettered values come first, then named fields
 * taken from dimen resources of the generated R class. Every field is non-final and can be
 * reassigned at run time.
 */
package ui.chat.widget;

public abstract class DimenIds {
    public static int a = 2131165292;
    public static int b = 2131165391;
    public static int c = 2131165410;
    public static int d = 2131165427;
    public static int e = 2131165430;
    public static int f = 2131165433;
    public static int g = 2131165434;
    public static int h = 2131165435;
    public static int i = 2131165436;
    public static int j = 2131165437;
    public static int k = 2131165438;
    public static int l = 2131166085;
    public static int m = 2131166090;
    public static int n = 2131166100;
    public static int o = 2131166101;
    public static int p = 2131166102;
    public static int q = 2131166103;
    public static int r = 2131166104;
    public static int s = 2131166105;
    public static int t = 2131166125;

    // The structured content's sizes, under the names its builders read.
    public static int borderWidth = com.altarex.R.dimen.structured_border_width;
    public static int buttonStrokeWidth = com.altarex.R.dimen.structured_button_stroke_width;
    /**
     * All four corner radii read the same dimen resource. Changing that resource changes every
     * corner, and the corners can differ only if these fields are reassigned.
     */
    public static int radiusTopLeft = com.altarex.R.dimen.structured_radius;
    public static int radiusTopRight = com.altarex.R.dimen.structured_radius;
    public static int radiusBottomRight = com.altarex.R.dimen.structured_radius;
    public static int radiusBottomLeft = com.altarex.R.dimen.structured_radius;
    /**
     * strokeWidth reads its own resource, separate from both button stroke fields.
     */
    public static int strokeWidth = com.altarex.R.dimen.structured_stroke_width;
    public static int textSmall = com.altarex.R.dimen.structured_text_small;
    public static int textMedium = com.altarex.R.dimen.structured_text_medium;
    public static int textLarge = com.altarex.R.dimen.structured_text_large;
    /**
     * Names the same resource as buttonStrokeWidth, so the two always match unless one is
     * reassigned.
     */
    public static int border_stroke_width = com.altarex.R.dimen.structured_button_stroke_width;
    public static int separator_min_thickness = com.altarex.R.dimen.structured_separator_min_thickness;
    /**
     * The carousel and layout radii read their own resources, independent of the corner radii
     * above.
     */
    public static int carouselRadius = com.altarex.R.dimen.structured_carousel_radius;
    public static int layoutRadius = com.altarex.R.dimen.structured_layout_radius;
}

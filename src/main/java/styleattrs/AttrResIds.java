package styleattrs;

/**
 * The theme's button style attribute, the date picker buttons' default style.
 */
public final class AttrResIds {

    public static final int buttonStyle = androidx.appcompat.R.attr.buttonStyle;

    private AttrResIds() {
    }
}

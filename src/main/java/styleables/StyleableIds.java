package styleables;

import com.altarex.R;

/**
 * The date picker's text views' font attribute (R.styleable.CustomTextView).
 */
public final class StyleableIds {

    public static final int[] CustomTextView = R.styleable.CustomTextView;
    public static final int fontAttrIndex = R.styleable.CustomTextView_customFont;

    private StyleableIds() {
    }
}

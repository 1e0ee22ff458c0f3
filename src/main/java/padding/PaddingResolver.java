/*
 * Produces Paddings in pixels, either converted from a style's dp values with the screen density
 * or read from dimension resources, and adds two Paddings side by side.
 */
package padding;

import android.content.Context;
import android.content.res.Resources;

import app.style.PaddingSpec;

import com.altarex.R;

/**
 * Paddings from a style (dp) or from the defaults of text, links, buttons and the button's
 * container.
 */
public final class PaddingResolver {

    private PaddingResolver() {
    }

    /**
     * Side by side sums.
     */
    public static Paddings merge(Paddings base, Paddings added) {
        // Paddings.NONE as either argument yields the other's values.
        return new Paddings(base.getStart() + added.getStart(), base.getTop() + added.getTop(),
                base.getEnd() + added.getEnd(), base.getBottom() + added.getBottom());
    }

    /**
     * Leading maps to start and trailing to end; each dp value is multiplied by density and
     * rounded, e.g. 5 dp at density 2.75 is 13.75, rounded to 14 px.
     */
    public static Paddings fromSpec(Context context, PaddingSpec spec) {
        float density = context.getResources().getDisplayMetrics().density;
        return new Paddings(Math.round(spec.getLeading() * density), Math.round(spec.getTop() * density),
                Math.round(spec.getTrailing() * density), Math.round(spec.getBottom() * density));
    }

    public static Paddings defaultText(Context context) {
        return of(context, R.dimen.structured_text_padding_horizontal, R.dimen.structured_text_padding_vertical);
    }

    public static Paddings defaultLink(Context context) {
        return of(context, R.dimen.structured_link_padding, R.dimen.structured_link_padding);
    }

    public static Paddings defaultButton(Context context) {
        return of(context, R.dimen.structured_button_padding_horizontal, R.dimen.structured_button_padding_vertical);
    }

    public static Paddings defaultButtonContainer(Context context) {
        return of(context, R.dimen.structured_button_container_padding, R.dimen.structured_button_container_padding);
    }

    /**
     * getDimensionPixelSize rounds to whole pixels and makes any nonzero size at least one pixel;
     * the horizontal value fills start and end, the vertical one top and bottom.
     */
    private static Paddings of(Context context, int horizontalId, int verticalId) {
        Resources resources = context.getResources();
        int horizontal = resources.getDimensionPixelSize(horizontalId);
        int vertical = resources.getDimensionPixelSize(verticalId);
        return new Paddings(horizontal, vertical, horizontal, vertical);
    }
}

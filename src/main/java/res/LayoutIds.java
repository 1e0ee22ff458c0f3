package res;

import com.altarex.R;

/**
 * Layouts inflated by the chat rows' helpers.
 */
public final class LayoutIds {

    /** The tooltip (TooltipWindow). */
    public static final int TOOLTIP = R.layout.tooltip;
    public static final int typing_indicator = R.layout.typing_indicator;

    private LayoutIds() {
    }
}

package res;

import com.altarex.R;

/**
 * Layouts inflated by the chat rows' helpers.
 */
public final class LayoutIds {

    public static final int typing_indicator = R.layout.typing_indicator;

    private LayoutIds() {
    }
}

package res;

import com.altarex.R;

/**
 * Plurals of the chat rows.
 */
public final class Plurals {

    public static final int accessibility_links = R.plurals.accessibility_links;

    private Plurals() {
    }
}

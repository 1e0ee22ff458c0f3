/*
 * Reads structured-content switches from boolean resources, so each value follows the app's
 * resources for the given context.
 */
package style;

import android.content.Context;

import com.altarex.R;

/**
 * Structured content's switches.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    public static boolean showCarouselArrows(Context context) {
        return context.getResources().getBoolean(R.bool.structured_show_carousel_arrows);
    }
}

/*
 * Converts between pixels and dp with the system display density; at density 2, 30 px is 15 dp.
 */
package ui.util;

import android.content.res.Resources;

public abstract class DensityUtils {

    public static final double toDp(float value) {
        return value / Resources.getSystem().getDisplayMetrics().density;
    }

    public static final double toPx(float value) {
        return value * Resources.getSystem().getDisplayMetrics().density;
    }
}

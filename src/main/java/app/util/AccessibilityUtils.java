/*
 * Asks the system accessibility manager whether touch exploration is on, for callers that hold
 * only a Context.
 */
package app.util;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public abstract class AccessibilityUtils {
    public static boolean isTouchExplorationEnabled(Context context) {
        AccessibilityManager mgr = (AccessibilityManager)
                context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return mgr.isTouchExplorationEnabled();
    }
}

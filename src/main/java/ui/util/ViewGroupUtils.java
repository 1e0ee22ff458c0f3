/*
 * Detaches a view group from its parent when that parent is a ViewGroup.
 */
package ui.util;

import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class ViewGroupUtils {

    public static final void removeFromParent(ViewGroup group) {
        ViewGroup viewGroup;
        if (group == null) {
            return;
        }
        ViewParent parent = group.getParent();
        // A null group, or a parent that is not a ViewGroup, including no parent, leaves
        // everything unchanged.
        if (parent instanceof ViewGroup) {
            viewGroup = (ViewGroup) parent;
        } else {
            viewGroup = null;
        }
        if (viewGroup == null) {
            return;
        }
        viewGroup.removeView(group);
    }
}

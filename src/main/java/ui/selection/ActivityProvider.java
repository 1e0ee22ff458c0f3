/*
 * Supplies the Activity used to inflate menus and start action modes.
 */
package ui.selection;

import android.app.Activity;

public interface ActivityProvider {
    Activity getActivity();
}

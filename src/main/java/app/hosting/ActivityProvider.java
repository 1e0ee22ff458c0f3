/*
 * Supplies an Activity on request, leaving which one and its lifetime to the implementer.
 */
package app.hosting;

import android.app.Activity;

public interface ActivityProvider {
    Activity getActivity();
}

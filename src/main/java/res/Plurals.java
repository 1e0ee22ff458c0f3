/*
 * Maps three names to plural resources, used for link counts and for the minutes and seconds of
 * voice durations.
 */
package res;

import com.altarex.R;

/**
 * Plurals of the chat rows.
 */
public final class Plurals {

    public static final int accessibility_links = R.plurals.accessibility_links;

    /**
     * Resources carry voice_ names, though the constants do not.
     */
    public static final int minutes = R.plurals.voice_minutes;
    public static final int seconds = R.plurals.voice_seconds;

    private Plurals() {
    }
}

package model;

/**
 * Keys of the engagement revision configuration the app reads.
 */
public final class EngagementKeys {

    public static final String LANGUAGE = "language";
    public static final String WINDOW_ID = "windowId";

    private EngagementKeys() {
    }
}

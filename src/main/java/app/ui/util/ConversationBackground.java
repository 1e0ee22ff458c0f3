/*
 * Holds static flags for the conversation background's enabled, loaded and visible states, shared
 * across the process. Any caller can set them, and only visibility can be read back.
 */
package app.ui.util;

import logging.Logger;

public abstract class ConversationBackground {
    protected static final String TAG = "f";
    private static boolean backgroundEnabled = false;
    private static boolean backgroundLoaded = false;
    private static boolean backgroundVisible = false;

    public static boolean isBackgroundVisible() {
        return backgroundVisible;
    }

    public static void setBackgroundEnabled(boolean enabled) {
        Logger.appLog.debug(TAG, "Setting conversation background state to: " + enabled);
        backgroundEnabled = enabled;
    }

    public static void setBackgroundLoaded(boolean loaded) {
        backgroundLoaded = loaded;
    }

    public static void setBackgroundVisible(boolean visible) {
        backgroundVisible = visible;
    }
}

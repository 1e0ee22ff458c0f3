// Stand-in for React Native's DefaultNewArchitectureEntryPoint.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
    private static boolean loaded;

    private DefaultNewArchitectureEntryPoint() {
    }

    /** Whether Fabric is enabled: it is once the entry point has been loaded. */
    public static boolean getFabricEnabled() {
        return loaded;
    }

    /** Loads the new architecture. */
    public static void load() {
        loaded = true;
    }
}

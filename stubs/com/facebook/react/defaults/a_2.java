// Stand-in for React Native's DefaultNewArchitectureEntryPoint.
package com.facebook.react.defaults;

public final class a_2 {
    private static boolean loaded;

    private a_2() {
    }

    /** Whether Fabric is enabled: it is once the entry point has been loaded. */
    public static boolean a() {
        return loaded;
    }

    /** Loads the new architecture. */
    public static void d() {
        loaded = true;
    }
}

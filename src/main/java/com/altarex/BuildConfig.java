package com.altarex;

/** Build constants, as the Android build would generate them for the release build. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.altarex";
}

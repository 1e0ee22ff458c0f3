// Stand-in for React Native's ReactApplication (react-android is not served here).
package com.facebook.react;

public interface ReactApplication {
    /** The React Native host. */
    ReactNativeHost getReactNativeHost();

    /** The React host built over it. */
    ReactHost getReactHost();
}

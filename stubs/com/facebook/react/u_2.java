// Stand-in for React Native's ReactApplication (react-android is not served here).
package com.facebook.react;

public interface u_2 {
    /** The React Native host. */
    L_2 a();

    /** The React host built over it. */
    x_2 b();
}

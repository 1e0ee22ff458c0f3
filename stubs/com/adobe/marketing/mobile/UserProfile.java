// Stand-in for the analytics SDK's UserProfile extension: registering it is recorded by MobileCore.
package com.adobe.marketing.mobile;

public final class UserProfile {
    private UserProfile() {
    }

    /** registerExtension */
    public static void b() {
        MobileCore.record("registerExtension UserProfile");
    }
}

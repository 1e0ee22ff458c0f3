// Stand-in for the analytics SDK's UserProfile extension: registering it is recorded by MobileCore.
package com.adobe.marketing.mobile;

public final class UserProfile {
    private UserProfile() {
    }

    public static void registerExtension() {
        MobileCore.record("registerExtension UserProfile");
    }
}

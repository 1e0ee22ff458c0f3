// Stand-in for the analytics SDK's Analytics extension: registering it is recorded by MobileCore.
package com.adobe.marketing.mobile;

public final class Analytics {
    private Analytics() {
    }

    public static void registerExtension() {
        MobileCore.record("registerExtension Analytics");
    }
}

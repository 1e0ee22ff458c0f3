// Stand-in for the analytics SDK's Lifecycle extension: registering it is recorded by MobileCore.
package com.adobe.marketing.mobile;

public final class Lifecycle {
    private Lifecycle() {
    }

    public static void registerExtension() {
        MobileCore.record("registerExtension Lifecycle");
    }
}

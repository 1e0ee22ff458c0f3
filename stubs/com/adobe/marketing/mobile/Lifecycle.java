// Stand-in for the analytics SDK's Lifecycle extension: registering it is recorded by MobileCore.
package com.adobe.marketing.mobile;

public final class Lifecycle {
    private Lifecycle() {
    }

    /** registerExtension */
    public static void b() {
        MobileCore.record("registerExtension Lifecycle");
    }
}

// Stand-in for the analytics SDK's Identity extension: registering it is recorded by MobileCore.
package com.adobe.marketing.mobile;

public final class Identity {
    private Identity() {
    }

    public static void registerExtension() {
        MobileCore.record("registerExtension Identity");
    }
}

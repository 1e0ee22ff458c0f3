// Stand-in for the analytics SDK's Signal extension: registering it is recorded by MobileCore.
package com.adobe.marketing.mobile;

public final class Signal {
    private Signal() {
    }

    public static void registerExtension() {
        MobileCore.record("registerExtension Signal");
    }
}

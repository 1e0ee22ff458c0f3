// Stand-in for the analytics SDK's Assurance extension: registering it is recorded by MobileCore.
package com.adobe.marketing.mobile;

public final class Assurance {
    private Assurance() {
    }

    public static void registerExtension() {
        MobileCore.record("registerExtension Assurance");
    }
}

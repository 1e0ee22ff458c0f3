// Stand-in for React Native's ReactNativeHost: the application's packages and JS entry.
package com.facebook.react;

import android.app.Application;
import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /** The ReactPackage instances whose native modules the host makes. */
    public abstract List<?> getPackages();

    public String getJSMainModuleName() {
        return "index.android";
    }
}

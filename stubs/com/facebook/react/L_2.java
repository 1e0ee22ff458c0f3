// Stand-in for React Native's ReactNativeHost: the application's packages and JS entry.
package com.facebook.react;

import android.app.Application;
import java.util.List;

public abstract class L_2 {
    private final Application application;

    protected L_2(Application application) {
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

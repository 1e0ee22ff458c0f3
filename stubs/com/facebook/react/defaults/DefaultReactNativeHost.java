// Stand-in for React Native's DefaultReactNativeHost.
package com.facebook.react.defaults;

import android.app.Application;
import com.facebook.react.ReactNativeHost;

public abstract class DefaultReactNativeHost extends ReactNativeHost {
    protected DefaultReactNativeHost(Application application) {
        super(application);
    }

    /** Whether the new architecture is on. */
    public boolean isNewArchEnabled() {
        return false;
    }

    /** Whether Hermes runs the JS. */
    public Boolean isHermesEnabled() {
        return true;
    }

    /** Whether developer support (Metro) is on. */
    public abstract boolean getUseDeveloperSupport();
}

// Stand-in for React Native's DefaultReactNativeHost.
package com.facebook.react.defaults;

import android.app.Application;
import com.facebook.react.L_2;

public abstract class d_2 extends L_2 {
    protected d_2(Application application) {
        super(application);
    }

    /** Whether the new architecture is on. */
    public boolean l() {
        return false;
    }

    /** Whether Hermes runs the JS. */
    public Boolean k() {
        return true;
    }

    /** Whether developer support (Metro) is on. */
    public abstract boolean f();
}

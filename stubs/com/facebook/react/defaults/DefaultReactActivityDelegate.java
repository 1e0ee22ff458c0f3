// Stand-in for React Native's DefaultReactActivityDelegate.
package com.facebook.react.defaults;

import android.app.Activity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {
    public DefaultReactActivityDelegate(Activity activity, String mainComponentName, boolean fabricEnabled) {
        // The fabricEnabled flag is ignored here, unlike in React Native's delegate.
        super(activity, mainComponentName);
    }
}

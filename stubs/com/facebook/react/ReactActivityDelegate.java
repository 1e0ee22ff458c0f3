// Stand-in for React Native's ReactActivityDelegate: starts the main component on the React host.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    public Bundle getLaunchOptions() {
        return null;
    }

    protected ReactHost getReactHost() {
        return ((ReactApplication) activity.getApplication()).getReactHost();
    }

    public void onCreate(Bundle savedInstanceState) {
        // This only records the surface on the host and sets no root view as content, as React
        // Native's delegate would.
        getReactHost().startSurface(activity, getMainComponentName(), getLaunchOptions());
    }

    public void onResume() {
        getReactHost().onHostResume(activity);
    }

    public void onPause() {
        getReactHost().onHostPause(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getReactHost().onActivityResult(activity, requestCode, resultCode, data);
    }
}

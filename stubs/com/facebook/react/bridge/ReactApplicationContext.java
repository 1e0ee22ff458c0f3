// Stand-in for React Native's ReactApplicationContext: the application context, the current activity, and the
// listeners to the results of the activities it started.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {
    /**
     * The activity is held strongly here, while React Native keeps the current activity through a
     * weak reference.
     */
    private Activity currentActivity;
    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();

    public ReactApplicationContext(Context base) {
        super(base.getApplicationContext());
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}

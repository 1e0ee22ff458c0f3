// Stand-in for Expo's ApplicationLifecycleDispatcher. No Expo package here listens to the application's
// lifecycle, so it only logs what it is told.
package expo.modules;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

public final class ApplicationLifecycleDispatcher {
    private ApplicationLifecycleDispatcher() {
    }

    public static void onApplicationCreate(Application application) {
        Log.i("ApplicationLifecycle", "onApplicationCreate " + application.getClass().getName());
    }

    public static void onConfigurationChanged(Application application, Configuration newConfig) {
        Log.i("ApplicationLifecycle", "onConfigurationChanged " + newConfig);
    }
}

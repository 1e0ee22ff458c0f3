// Stand-in for Expo's ApplicationLifecycleDispatcher. No Expo package here listens to the application's
// lifecycle, so it only logs what it is told.
package ib;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

public final class a_2 {
    private a_2() {
    }

    public static void b(Application application) {
        Log.i("ApplicationLifecycle", "onApplicationCreate " + application.getClass().getName());
    }

    public static void c(Application application, Configuration newConfig) {
        Log.i("ApplicationLifecycle", "onConfigurationChanged " + newConfig);
    }
}

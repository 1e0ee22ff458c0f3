package com.altarex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import com.adobe.marketing.mobile.MobileCore;
import com.facebook.react.u_2;
import com.facebook.react.x_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command: `mvn -q test -Dtest=Start` brings the program up under Robolectric as its manifest
 * declares it (the application, then the launcher activity) and prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Creates, starts and resumes the manifest's launcher activity. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application created: " + app.getClass().getName());
        Activity activity = launch().get();
        System.out.println("activity: " + activity.getClass().getName() + ", title \"" + activity.getTitle() + "\"");
        x_2 host = ((u_2) app).b();
        Bundle options = host.getLaunchOptions();
        StringBuilder shown = new StringBuilder();
        for (String key : options.keySet()) {
            shown.append(shown.length() == 0 ? "" : ", ").append(key).append('=').append(options.getString(key));
        }
        System.out.println("React component \"" + host.getMainComponentName() + "\", launch options {" + shown + "}");
        System.out.println("analytics calls:");
        for (String call : MobileCore.calls()) {
            System.out.println("  " + call);
        }
    }
}

package com.altarex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import api.InitParams;
import com.adobe.marketing.mobile.MobileCore;
import com.facebook.react.u_2;
import com.facebook.react.x_2;
import init.InitCallback;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import logout.LogoutCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import sdk.EvdeDexSdk;
import sdk.SdkConfig;
import server.MessagingServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: `mvn -q test -Dtest=Start` brings the program up under Robolectric as its manifest
 * declares it (the application, then the launcher activity), then starts the messaging server stand-in, points the
 * SDK at it, initializes the SDK through its facade and logs out, and prints what happened.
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

    /** The next outcome, running what is posted to the main looper meanwhile; null after 10 s. */
    static String await(BlockingQueue<String> outcome) throws InterruptedException {
        String result = null;
        for (int i = 0; i < 200 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            result = outcome.poll(50, TimeUnit.MILLISECONDS);
        }
        return result;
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
        MessagingServer server = new MessagingServer("start-access-token");
        server.start();
        SdkConfig.getInstance().setDomain(server.getHost());
        SdkConfig.getInstance().setTrustedCertificate(server.getCertificatePem());
        System.out.println("messaging server on " + server.getHost());
        BlockingQueue<String> outcome = new LinkedBlockingQueue<>();
        EvdeDexSdk.init(app, new InitParams("start-account", "start-app", null, new InitCallback() {
            @Override
            public void onInitSucceeded() {
                outcome.add("succeeded");
            }

            @Override
            public void onInitFailed(Exception exception) {
                outcome.add("failed: " + exception.getMessage());
            }
        }));
        System.out.println("SDK init (unauthenticated consumer): " + await(outcome));
        EvdeDexSdk.logout(app, "start-account", "start-app", new LogoutCallback() {
            @Override
            public void onLogoutSucceeded() {
                outcome.add("succeeded");
            }

            @Override
            public void onLogoutFailed() {
                outcome.add("failed");
            }
        });
        System.out.println("SDK logout: " + await(outcome));
        server.shutdown();
    }
}

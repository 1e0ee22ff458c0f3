package com.altarex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import api.InitParams;
import com.adobe.marketing.mobile.MobileCore;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import crypto.SoftwareKeyStore;
import init.InitCallback;
import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import logout.LogoutCallback;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import sdk.EvdeDexSdk;
import sdk.SdkConfig;
import server.MessagingServer;
import server.MonitoringService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: `mvn -q test -Dtest=Start` brings the program up under Robolectric as its manifest
 * declares it (the application, then the launcher activity), then starts the messaging server stand-in, points the
 * SDK at it, initializes the SDK through its facade and logs out, and prints what happened. Given a calls file
 * (-Dcalls=path), it then plays the JS side: each line
 * `module method [JSON arguments]` is called through the React host on the main looper, with a callback for each of
 * the method's Callback parameters, and each callback's arguments are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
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
        ReactHost host = ((ReactApplication) app).getReactHost();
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
        StartExpo.showViews(host, activity);
        SoftwareKeyStore.install();
        MessagingServer server = new MessagingServer("start-access-token");
        server.start();
        SdkConfig.getInstance().setDomain(server.getHost());
        SdkConfig.getInstance().setTrustedCertificate(server.getCertificatePem());
        System.out.println("messaging server on " + server.getHost());
        StartScreen.begin(server);
        StartWelcome.begin(server);
        FormLines.begin(server);
        server.monitoring.setEngagements(engagement("Hello"));
        System.out.println("monitoring: engagement 11/22 on entry point sec://start");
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
        String calls = System.getProperty("calls");
        if (calls != null && !calls.isEmpty()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(calls))) {
                play(host, reader, Long.getLong("wait", 20));
            }
        }
        server.shutdown();
    }

    /** The module's log tag; its lines on the SDK's events are shown with the calls' callbacks. */
    static final String MODULE_TAG = "LP Module";

    /**
     * Plays the calls of the reader as JS would: each through the host on the main looper, then waits until each of
     * its callbacks was invoked (at most waitSeconds). A callback invoked later is printed when it is.
     */
    static void play(ReactHost host, BufferedReader reader, long waitSeconds) throws Exception {
        BlockingQueue<String> invoked = new LinkedBlockingQueue<>();
        Handler main = new Handler(Looper.getMainLooper());
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || FormLines.play(line, invoked) || StartScreen.play(line, invoked) || StartWelcome.play(line)) {
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            String module = parts[0];
            String method = parts.length > 1 ? parts[1] : "";
            String given = parts.length > 2 ? parts[2] : "[]";
            JSONArray json = new JSONArray(given);
            System.out.println("> " + module + "." + method + " " + given);
            if (StartExpo.play(host, module, method, json, waitSeconds)) {
                continue;
            }
            Object[] args;
            try {
                args = arguments(host, module, method, json, invoked);
            } catch (Exception e) {
                System.out.println("  not called: " + e.getMessage());
                continue;
            }
            int callbacks = 0;
            for (Object arg : args) {
                callbacks += arg instanceof Callback ? 1 : 0;
            }
            main.post(() -> {
                try {
                    host.callMethod(module, method, args);
                } catch (Exception e) {
                    invoked.add("  threw " + e);
                }
            });
            int logged = ShadowLog.getLogsForTag(MODULE_TAG).size();
            long end = System.currentTimeMillis() + waitSeconds * 1000;
            while (callbacks > 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                String shown = invoked.poll(50, TimeUnit.MILLISECONDS);
                if (shown != null) {
                    System.out.println(shown);
                    callbacks -= shown.startsWith("  " + method + " ") ? 1 : 0;
                }
                logged = printEvents(logged);
            }
            shadowOf(Looper.getMainLooper()).idle();
            for (String shown; (shown = invoked.poll()) != null; ) {
                System.out.println(shown);
            }
            printEvents(logged);
            if (callbacks > 0) {
                System.out.println("  (no callback within " + waitSeconds + " s)");
            }
            StartScreen.afterCall(invoked);
        }
    }

    /** Prints the module's lines on the SDK events it hears (onError, onTokenExpired, Fragment closed) from the given one on. */
    static int printEvents(int from) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(MODULE_TAG);
        for (int i = from; i < items.size(); i++) {
            String msg = items.get(i).msg;
            if (msg.startsWith("onError") || msg.startsWith("onTokenExpired") || msg.startsWith("Fragment closed")) {
                System.out.println("  SDK event: " + msg);
            }
        }
        return items.size();
    }

    /**
     * The arguments for the @ReactMethod of that name whose parameters, less its Callbacks, take the JSON arguments:
     * strings, numbers and booleans as they are, arrays as ReadableArray, objects as ReadableMap, and a printing
     * callback for each Callback.
     */
    static Object[] arguments(ReactHost host, String module, String name, JSONArray json, BlockingQueue<String> invoked)
            throws Exception {
        if (host.getNativeModule(module) == null) {
            throw new IllegalArgumentException("no native module " + module);
        }
        for (Method method : host.getNativeModule(module).getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            List<Object> args = new ArrayList<>();
            int next = 0;
            for (Class<?> type : types) {
                if (type == Callback.class) {
                    args.add((Callback) values -> invoked.add("  " + name + " callback: " + new JSONArray(Arrays.asList(values))));
                } else if (next < json.length()) {
                    Object value = json.isNull(next) ? null : json.get(next);
                    next++;
                    args.add(value instanceof JSONArray ? new ReadableArray((JSONArray) value)
                            : value instanceof JSONObject ? new ReadableMap((JSONObject) value)
                            : value instanceof Number && type == double.class ? ((Number) value).doubleValue()
                            : value instanceof Number && type == int.class ? ((Number) value).intValue()
                            : value);
                } else {
                    next = -1;
                    break;
                }
            }
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class) && next == json.length()) {
                return args.toArray();
            }
        }
        throw new NoSuchMethodException(module + "." + name + " taking " + json.length() + " arguments besides its callbacks");
    }

    /** The start command's engagement (campaign 11, engagement 22 on sec://start), its window giving this welcome (null: none). */
    static MonitoringService.Engagement engagement(String welcome) {
        return new MonitoringService.Engagement(11L, 22L, 1, "en-US", "w1", welcome, "sec://start");
    }
}

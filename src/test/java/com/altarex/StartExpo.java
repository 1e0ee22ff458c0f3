package com.altarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.facebook.react.ReactHost;
import expo.modules.kotlin.ModuleHolder;
import expo.modules.kotlin.Promise;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The start command's part for the Expo modules, which the React host holds beside the native modules: the modules'
 * views, made in the activity and tapped; a calls line to an Expo module, which calls its async function with a
 * promise and prints how the promise settles; and the line `activity finish`, which finishes the activity as the back
 * key does.
 */
final class StartExpo {

    private StartExpo() {
    }

    /** Makes each Expo module's view in the activity, taps its first child and prints the events JS gets. */
    static void showViews(ReactHost host, Activity activity) {
        for (Object module : host.getNativeModules()) {
            if (!(module instanceof ModuleHolder holder) || holder.getDefinition().getViewClass() == null) {
                continue;
            }
            List<String> events = new ArrayList<>();
            holder.getModule().getAppContext().setViewEventListener((view, name, payload) -> {
                events.add(name + " " + JSONObject.wrap(payload));
                return null;
            });
            View view = holder.createView(activity);
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            shadowOf(Looper.getMainLooper()).idle();
            if (StartScreen.tap(((ViewGroup) view).getChildAt(0), holder.getName() + " view")) {
                System.out.println(holder.getName() + " view " + view.getClass().getSimpleName() + " tapped: "
                        + (events.isEmpty() ? "no event" : String.join(", ", events)));
            }
        }
    }

    /**
     * Plays the line if it is an Expo module's call or `activity finish`: the call is made on the main looper with
     * the JSON arguments as they are, and waits at most waitSeconds for its promise. False for any other line.
     */
    static boolean play(ReactHost host, String module, String function, JSONArray json, long waitSeconds) throws Exception {
        if (module.equals("activity") && function.equals("finish")) {
            Activity activity = host.start().getCurrentActivity();
            activity.finish();
            System.out.println("  " + activity.getClass().getSimpleName() + " finishing");
            return true;
        }
        if (!(host.getNativeModule(module) instanceof ModuleHolder holder)) {
            return false;
        }
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            args.add(json.isNull(i) ? null : json.get(i));
        }
        BlockingQueue<String> settled = new LinkedBlockingQueue<>();
        Promise promise = new Promise() {
            @Override
            public void resolve(Object value) {
                settled.add(function + " resolved: " + JSONObject.wrap(value));
            }

            @Override
            public void reject(String code, String message, Throwable cause) {
                settled.add(function + " rejected: " + code + ": " + message);
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                holder.call(function, args, promise);
            } catch (IllegalArgumentException e) {
                settled.add("not called: " + e.getMessage());
            }
        });
        String shown = null;
        for (long end = System.currentTimeMillis() + waitSeconds * 1000; shown == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = settled.poll(50, TimeUnit.MILLISECONDS);
        }
        System.out.println("  " + (shown != null ? shown : "(not settled within " + waitSeconds + " s)"));
        return true;
    }
}

// Stand-in for React Native's ReactHost. No JS engine runs here: the host makes the packages' native
// modules, keeps the surface the activity started, and lets a caller reach a module's @ReactMethod
// methods by module name, method name and arguments, as JS would.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReactHost {
    private final Context context;
    private final ReactNativeHost host;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private ReactApplicationContext reactContext;
    private String mainComponentName;
    private Bundle launchOptions;
    private Activity activity;

    public ReactHost(Context context, ReactNativeHost host) {
        this.context = context;
        this.host = host;
    }

    /** Makes the packages' native modules, once, with the host's activity as the current one. */
    public synchronized ReactApplicationContext start() {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(context);
            reactContext.setCurrentActivity(activity);
            for (Object reactPackage : host.getPackages()) {
                for (NativeModule module : ((ReactPackage) reactPackage).createNativeModules(reactContext)) {
                    modules.put(module.getName(), module);
                }
            }
        }
        return reactContext;
    }

    public void startSurface(Activity activity, String componentName, Bundle options) {
        this.activity = activity;
        start().setCurrentActivity(activity);
        mainComponentName = componentName;
        launchOptions = options;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    public Bundle getLaunchOptions() {
        return launchOptions;
    }

    public void onHostResume(Activity activity) {
        start().setCurrentActivity(activity);
    }

    /**
     * The empty body keeps the current activity set, while React Native's host moves to its paused
     * state.
     */
    public void onHostPause(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        start().onActivityResult(activity, requestCode, resultCode, data);
    }

    public NativeModule getNativeModule(String name) {
        start();
        return modules.get(name);
    }

    public Collection<NativeModule> getNativeModules() {
        start();
        return modules.values();
    }

    /** Calls the module's @ReactMethod of that name that takes that many arguments. */
    public Object callMethod(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = getNativeModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        // This takes the first public @ReactMethod that matches the name and argument count in
        // getMethods order, and passes the arguments unconverted.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                    && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(module, args);
                } catch (InvocationTargetException e) {
                    // The method's own exception is rethrown unwrapped, so callers see it
                    // directly.
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new NoSuchMethodException(moduleName + "." + methodName + " taking " + args.length + " arguments");
    }
}

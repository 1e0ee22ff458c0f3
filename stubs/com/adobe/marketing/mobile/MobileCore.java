// Stand-in for the analytics SDK's core (not served here). It sends nothing: it keeps and logs what it
// is told, in order, in calls().
package com.adobe.marketing.mobile;

import android.app.Application;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MobileCore {
    private static final List<String> CALLS = new ArrayList<>();

    private MobileCore() {
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(CALLS);
    }

    static synchronized void record(String call) {
        CALLS.add(call);
        Log.i("MobileCore", call);
    }

    public static void setApplication(Application application) {
        record("setApplication " + application.getClass().getName());
    }

    public static void setLogLevel(LoggingMode mode) {
        record("setLogLevel " + mode);
    }

    public static void setWrapperType(WrapperType type) {
        record("setWrapperType " + type);
    }

    public static void configureWithAppID(String appId) {
        record("configureWithAppID " + appId);
    }

    /**
     * The callback is never invoked in this stub, whereas the real MobileCore.start calls it back
     * once the SDK has started.
     */
    public static void start(Object callback) {
        record("start");
    }

    public static void lifecycleStart(Map<String, String> additionalContextData) {
        record("lifecycleStart " + additionalContextData);
    }

    public static void lifecyclePause() {
        record("lifecyclePause");
    }
}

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

    /** setApplication */
    public static void s(Application application) {
        record("setApplication " + application.getClass().getName());
    }

    /** setLogLevel */
    public static void u(LoggingMode mode) {
        record("setLogLevel " + mode);
    }

    /** setWrapperType */
    public static void y(WrapperType type) {
        record("setWrapperType " + type);
    }

    /** configureWithAppID */
    public static void d(String appId) {
        record("configureWithAppID " + appId);
    }

    /** start */
    public static void z(Object callback) {
        record("start");
    }

    /** lifecycleStart */
    public static void o(Map<String, String> additionalContextData) {
        record("lifecycleStart " + additionalContextData);
    }

    /** lifecyclePause */
    public static void n() {
        record("lifecyclePause");
    }
}

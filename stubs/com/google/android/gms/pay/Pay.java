// Stand-in for Google Pay (play-services-pay, not served here), a device service. Pay on this device is not
// available and its save screen cancels, unless a test's own call (setAvailable) sets it otherwise; then its
// status is available and the save screen saves the pass.
package com.google.android.gms.pay;

import android.app.Activity;
import java.util.ArrayList;
import java.util.List;

public final class Pay {
    /** The API's status when passes can be saved; the stand-in answers NOT_AVAILABLE otherwise. */
    public static final int AVAILABLE = 0;
    public static final int NOT_AVAILABLE = 1;

    private static boolean available;
    private static Exception failure;
    private static final List<String> SAVED = new ArrayList<>();

    private Pay() {
    }

    public static PayClient getClient(Activity activity) {
        return new PayClient();
    }

    /** For tests: Pay available (passes saved) or not (saves cancelled). */
    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    /** For tests: the status call fails with this, or answers again when null. */
    public static void setFailure(Exception exception) {
        failure = exception;
    }

    public static boolean isAvailable() {
        return available;
    }

    static Exception failure() {
        return failure;
    }

    static void save(String json) {
        SAVED.add(json);
    }

    /** The passes the save screen saved. */
    public static List<String> savedPasses() {
        return new ArrayList<>(SAVED);
    }
}

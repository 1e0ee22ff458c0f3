// Stand-in for Google Pay's client (see Pay): the API status, and the save screen, which answers the
// activity that started it with the request code it was given, as the system does when a screen closes.
package com.google.android.gms.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Method;

public class PayClient {
    PayClient() {
    }

    /** The status for this kind of request: Pay.AVAILABLE or Pay.NOT_AVAILABLE. */
    public Task<Integer> getPayApiAvailabilityStatus(int requestType) {
        Exception failure = Pay.failure();
        if (failure != null) {
            return Tasks.forException(failure);
        }
        return Tasks.forResult(Pay.isAvailable() ? Pay.AVAILABLE : Pay.NOT_AVAILABLE);
    }

    /** Shows the save screen for the pass JSON; the activity gets RESULT_OK when it was saved. */
    public void savePasses(String json, Activity activity, int requestCode) {
        boolean saved = Pay.isAvailable();
        if (saved) {
            Pay.save(json);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                result.setAccessible(true);
                result.invoke(activity, requestCode, saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}

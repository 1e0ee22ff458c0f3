/*
 * Receives activity lifecycle callbacks. Only onNewIntent and onActivityCreated must be
 * implemented; the other hooks do nothing by default, and isBackHandled returns false unless it is
 * overridden.
 */
package app.hosting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface ActivityLifecycleListener {
    default void onActivityStarted(Activity activity) {
    }

    default void onActivityResumed(Activity activity) {
    }

    default void onActivityPaused(Activity activity) {
    }

    default boolean isBackHandled() {
        return false;
    }

    default void onActivityDestroyed(Activity activity) {
    }

    boolean onNewIntent(Intent intent);

    void onActivityCreated(Activity activity, Bundle bundle);

    default void onUserLeaveHint(Activity activity) {
    }
}

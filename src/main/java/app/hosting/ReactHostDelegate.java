/*
 * Lets an implementer customise React Native hosting by wrapping an activity's
 * ReactActivityDelegate, building the root view group, and producing a dispatcher for tasks tied
 * to an activity and its ReactNativeHost.
 */
package app.hosting;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactNativeHost;

public interface ReactHostDelegate {
    ReactActivityDelegate createViewManager(ReactActivity activity, ReactActivityDelegate delegate);

    ViewGroup createRootView(Activity activity);

    RunnableDispatcher createHostCallback(ReactActivity activity, ReactNativeHost reactNativeHost);

    /**
     * Hands each Runnable to whatever execution policy the implementer chooses.
     */
    public interface RunnableDispatcher {
        void dispatch(Runnable runnable);
    }
}

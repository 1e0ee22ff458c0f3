package app.hosting;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactNativeHost;

/**
 * Creation hooks for a view manager, the root view and a runnable dispatcher.
 */
public interface ReactHostDelegate {
    ReactActivityDelegate createViewManager(ReactActivity reactContext, ReactActivityDelegate viewManager);

    ViewGroup createRootView(Activity activity);

    RunnableDispatcher createHostCallback(ReactActivity reactContext, ReactNativeHost exceptionHandler);

    public interface RunnableDispatcher {
        void dispatch(Runnable runnable);
    }
}

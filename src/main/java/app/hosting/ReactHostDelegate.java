package app.hosting;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.react.L_2;
import com.facebook.react.p_2;
import com.facebook.react.s_2;

/**
 * Creation hooks for a view manager, the root view and a runnable dispatcher.
 */
public interface ReactHostDelegate {
    s_2 createViewManager(p_2 reactContext, s_2 viewManager);

    ViewGroup createRootView(Activity activity);

    RunnableDispatcher createHostCallback(p_2 reactContext, L_2 exceptionHandler);

    public interface RunnableDispatcher {
        void dispatch(Runnable runnable);
    }
}

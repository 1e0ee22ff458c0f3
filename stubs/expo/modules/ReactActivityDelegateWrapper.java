// Stand-in for Expo's ReactActivityDelegateWrapper: forwards to the delegate it wraps.
package expo.modules;

import android.app.Activity;
import android.os.Bundle;
import com.facebook.react.ReactActivityDelegate;

public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
    private final ReactActivityDelegate delegate;

    /**
     * Lifecycle calls are not forwarded to the wrapped delegate, unlike in Expo.
     */
    public ReactActivityDelegateWrapper(Activity activity, Boolean isNewArchitectureEnabled, ReactActivityDelegate delegate) {
        super(activity, delegate.getMainComponentName());
        this.delegate = delegate;
    }

    @Override
    public String getMainComponentName() {
        return delegate.getMainComponentName();
    }

    @Override
    public Bundle getLaunchOptions() {
        return delegate.getLaunchOptions();
    }
}

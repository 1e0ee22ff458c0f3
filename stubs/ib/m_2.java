// Stand-in for Expo's ReactActivityDelegateWrapper: forwards to the delegate it wraps.
package ib;

import android.app.Activity;
import android.os.Bundle;
import com.facebook.react.ReactActivityDelegate;

public class m_2 extends ReactActivityDelegate {
    private final ReactActivityDelegate delegate;

    public m_2(Activity activity, Boolean isNewArchitectureEnabled, ReactActivityDelegate delegate) {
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

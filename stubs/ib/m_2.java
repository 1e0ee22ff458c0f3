// Stand-in for Expo's ReactActivityDelegateWrapper: forwards to the delegate it wraps.
package ib;

import android.app.Activity;
import android.os.Bundle;
import com.facebook.react.s_2;

public class m_2 extends s_2 {
    private final s_2 delegate;

    public m_2(Activity activity, Boolean isNewArchitectureEnabled, s_2 delegate) {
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

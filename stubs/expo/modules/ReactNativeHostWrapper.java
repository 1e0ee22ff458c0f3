// Stand-in for Expo's ReactNativeHostWrapper: the app's host with the Expo modules' package added, and the
// React host made from it.
package expo.modules;

import android.app.Application;
import android.content.Context;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactHost;
import java.util.ArrayList;
import java.util.List;

public class ReactNativeHostWrapper extends ReactNativeHost {
    public static final Factory Companion = new Factory();

    private final ReactNativeHost host;

    public ReactNativeHostWrapper(Application application, ReactNativeHost host) {
        super(application);
        this.host = host;
    }

    @Override
    public List<?> getPackages() {
        List<Object> packages = new ArrayList<>(host.getPackages());
        packages.add(new ExpoModulesPackage());
        return packages;
    }

    @Override
    public String getJSMainModuleName() {
        return host.getJSMainModuleName();
    }

    public static final class Factory {
        private ReactHost reactHost;

        /** The one React host of the process, made over the given host on first call. */
        public synchronized ReactHost createReactHost(Context context, ReactNativeHost host) {
            if (reactHost == null) {
                reactHost = new ReactHost(context, host);
            }
            return reactHost;
        }
    }
}

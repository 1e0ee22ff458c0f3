// Stand-in for Expo's ReactNativeHostWrapper: the app's host with the Expo modules' package added, and the
// React host made from it.
package ib;

import android.app.Application;
import android.content.Context;
import com.facebook.react.L_2;
import com.facebook.react.x_2;
import expo.modules.ExpoModulesPackage;
import java.util.ArrayList;
import java.util.List;

public class o_2 extends L_2 {
    public static final Factory f = new Factory();

    private final L_2 host;

    public o_2(Application application, L_2 host) {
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
        private x_2 reactHost;

        /** The one React host of the process, made over the given host on first call. */
        public synchronized x_2 a(Context context, L_2 host) {
            if (reactHost == null) {
                reactHost = new x_2(context, host);
            }
            return reactHost;
        }
    }
}

/*
 * Supplies a raw list of React packages and inherits the optional setup hooks.
 */
package app.hosting;

import java.util.List;

public interface ReactPackageProvider extends LifecycleHooks {
    List getReactPackages();
}

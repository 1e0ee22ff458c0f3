/*
 * Supplies React Native setup values: a flag-dependent bundle asset name and URL, a cached flag,
 * extra data and an executor factory.
 */
package app.hosting;

import com.facebook.react.bridge.JavaScriptExecutorFactory;

public interface ReactConfigSource {
    String getBundleAssetName(boolean flag);

    String getBundleUrl(boolean flag);

    Boolean getCachedFlag();

    Object getExtraData();

    JavaScriptExecutorFactory getJavaScriptExecutorFactory();
}

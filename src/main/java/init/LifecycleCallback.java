package init;

import android.content.pm.PackageManager;

import results.InitResultCallback;

import shutdown.ShutdownReason;

/**
 * The steps of an SDK lifecycle: initialize, connect, clear, and what to do when they fail.
 */
public abstract class LifecycleCallback {

    public abstract InitCallback getInitCallback();

    public abstract void initialize() throws PackageManager.NameNotFoundException;

    public abstract void onFailure();

    public abstract void connect(InitResultCallback callback);

    public abstract void clear(ShutdownReason callback);
}

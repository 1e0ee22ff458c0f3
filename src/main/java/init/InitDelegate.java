package init;

import android.content.pm.PackageManager;

/**
 * What the SDK initialization runs, and whom it tells about the outcome.
 */
public interface InitDelegate {

    InitCallback getInitCallback();

    void initialize() throws PackageManager.NameNotFoundException;
}

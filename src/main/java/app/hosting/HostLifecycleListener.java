/*
 * Receives host destroy, pause and resume notifications; all three must be implemented.
 */
package app.hosting;

public interface HostLifecycleListener {
    void onHostDestroy();

    void onHostPause();

    void onHostResume();
}

package listener;

/**
 * Told when a quick reply's actions have been dispatched.
 */
public interface ActionCallback {
    void onComplete();
}

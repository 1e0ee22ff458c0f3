package init;

/**
 * Hears the outcome of the SDK initialization.
 */
public interface InitCallback {

    void onInitSucceeded();

    void onInitFailed(Exception exception);
}

package results;

/**
 * Hears whether a connection step of the SDK lifecycle succeeded.
 */
public interface InitResultCallback {

    void onSuccess();

    void onError(Exception exception);
}

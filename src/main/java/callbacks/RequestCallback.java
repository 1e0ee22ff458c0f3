package callbacks;

/**
 * Hears the outcome of a URL request: the data, or a text message when there is none.
 */
public interface RequestCallback {

    void onResult(Object data);

    void onMessage(String message);
}

package welcome;

/**
 * Receives the action of a welcome-message broadcast.
 */
public interface ResponseListener {
    void onResponseAction(String action);
}

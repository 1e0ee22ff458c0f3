package sdk;

/**
 * The caller's callback for a message send; told when the message cannot be sent.
 */
public interface CommandResult {

    void onFailure(Exception exception);
}

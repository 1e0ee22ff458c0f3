package subscribers;

/**
 * Receives every object posted on the event bus that is not a bus event: connection parameters,
 * requests and subscriptions for the socket.
 */
public interface MessageSubscriber {

    void onMessage(Object message);
}

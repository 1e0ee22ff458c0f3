package events;

/**
 * Listens to one request sent over the socket: onResult gets the parsed reply payload, onError any
 * failure.
 */
public interface EventListener {

    void onError();

    void onResult(Object result);
}

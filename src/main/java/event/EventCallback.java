package event;

/**
 * Told the outcome of EventHandler.dispatchWithCallback.
 */
public interface EventCallback {
}

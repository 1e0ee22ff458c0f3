package event;

/**
 * Takes events for delivery, with or without an EventCallback.
 */
public interface EventHandler {
  void dispatch(Event event);
  void dispatchWithCallback(Event event, EventCallback callback);
}

package tracking;

/**
 * A message event told to the conversation's event sender.
 */
public final class EventMessage {

    private EventMessage() {
    }

    public enum EventAction {
        PUBLISH
    }
}

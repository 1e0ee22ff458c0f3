package model;

/**
 * Event types of a conversation event.
 */
public class EventType {

    /**
     * Kind of a message event; its name is the server's "type".
     */
    public enum EventKind {
        ContentEvent,
        RichContentEvent
    }
}

package events;

/**
 * Where an event comes from.
 */
public enum EventOrigin {
    CONVERSATION
}

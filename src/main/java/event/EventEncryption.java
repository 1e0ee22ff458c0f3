package event;

/**
 * The encryption an EventHandlerFactory builds a handler with.
 */
public interface EventEncryption {
}

package event;

/**
 * The configuration an EventHandlerFactory builds a handler for.
 */
public interface EventConfig {
}

package event;

/**
 * The context an event was raised in; an event may carry none.
 */
public interface EventContext {
}

package handlers;

/**
 * A receiver of bus events. BusEvent.dispatch casts it to the subscriber type the event calls.
 */
public interface EventVisitor {
}

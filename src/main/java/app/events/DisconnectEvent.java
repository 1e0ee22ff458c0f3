package app.events;

import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

/**
 * Bus event routed to onDisconnect. The cast throws ClassCastException for non-EventSubscriber
 * handlers.
 */
public class DisconnectEvent extends BusEvent {

    /**
     * Constructs a new <code>Event</code>.
     */
    public DisconnectEvent() {
        super("DisconnectEvent");
    }

    /**
     * Calls the <code>onDisconnect</code> method on the <code>EventSubscriber</code>
     * object that is able to handle the specific <code>Event</code>.
     *
     * @param handler The handler that should handle this event.
     */
    @Override
    public void dispatch(EventVisitor handler) {
        ((EventSubscriber) handler).onDisconnect(this);
    }

}

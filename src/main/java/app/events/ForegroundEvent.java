package app.events;

import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

/**
 * Bus event routed to onForeground. The cast throws ClassCastException for non-EventSubscriber
 * handlers.
 */
public class ForegroundEvent extends BusEvent {

    /**
     * Constructs a new <code>Event</code>.
     */
    public ForegroundEvent() {
        super("ForegroundEvent");
    }

    /**
     * Calls the <code>onForeground</code> method on the <code>EventSubscriber</code>
     * object that is able to handle the specific <code>Event</code>.
     *
     * @param handler The handler that should handle this event.
     */
    @Override
    public void dispatch(EventVisitor handler) {
        ((EventSubscriber) handler).onForeground(this);
    }

}

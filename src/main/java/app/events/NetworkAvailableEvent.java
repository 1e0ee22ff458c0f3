package app.events;

import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

/**
 * Bus event routed to onNetworkAvailable. The handler passed to dispatch must be an
 * EventSubscriber.
 */
public class NetworkAvailableEvent extends BusEvent {

    public NetworkAvailableEvent() {
        super("NetworkAvailableEvent");
    }

    /**
     * Calls the <code>onNetworkAvailable</code> method on the <code>EventSubscriber</code>
     * object that is able to handle the specific <code>Event</code>.
     *
     * @param handler The handler that should handle this event.
     */
    @Override
    public void dispatch(EventVisitor handler) {
        ((EventSubscriber) handler).onNetworkAvailable(this);
    }

}

package app.events;

import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

/**
 * Bus event routed to onNetworkLost. The handler passed to dispatch must be an EventSubscriber.
 */
public class NetworkLostEvent extends BusEvent {

    public NetworkLostEvent() {
        super("NetworkLostEvent");
    }

    /**
     * Calls the <code>onNetworkLost</code> method on the <code>EventSubscriber</code>
     * object that is able to handle the specific <code>Event</code>.
     *
     * @param handler The handler that should handle this event.
     */
    @Override
    public void dispatch(EventVisitor handler) {
        ((EventSubscriber) handler).onNetworkLost(this);
    }

}

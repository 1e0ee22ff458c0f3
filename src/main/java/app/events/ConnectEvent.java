package app.events;

import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

public class ConnectEvent extends BusEvent {

    /**
     * False when built with the no-argument constructor.
     */
    private boolean connected = false;

    /**
     * Constructs a new <code>Event</code>.
     */
    public ConnectEvent(boolean connected) {
        // Delegates so the event name is set in one place, then stores the flag.
        this();
        this.connected = connected;
    }

    public ConnectEvent() {
        super("ConnectEvent");
    }

    /**
     * Calls the <code>onConnect</code> method on the <code>EventSubscriber</code>
     * object that is able to handle the specific <code>Event</code>.
     *
     * @param handler The handler that should handle this event.
     */
    @Override
    public void dispatch(EventVisitor handler) {
        ((EventSubscriber) handler).onConnect(this);
    }


    public boolean isConnected() {
        return connected;
    }
}

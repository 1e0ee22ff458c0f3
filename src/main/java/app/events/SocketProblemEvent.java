package app.events;

import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

public class SocketProblemEvent extends BusEvent {


    /**
     * Constructs a new <code>Event</code>.
     */
    public SocketProblemEvent() {
        super("SocketProblemEvent");
    }

    /**
     * Calls the <code>onSocketProblem</code> method on the <code>EventSubscriber</code>
     * object that is able to handle the specific <code>Event</code>.
     *
     * @param handler The handler that should handle this event.
     */
    @Override
    public void dispatch(EventVisitor handler) {
        ((EventSubscriber) handler).onSocketProblem(this);
    }

}

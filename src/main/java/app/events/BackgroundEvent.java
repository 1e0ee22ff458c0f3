package app.events;

import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

/**
 * Bus event for moving to the background. Dispatch requires the handler to be an EventSubscriber.
 */
public class BackgroundEvent extends BusEvent {


    /**
     * Constructs a new <code>Event</code>.
     */
    public BackgroundEvent() {
        super("BackgroundEvent");
    }

    /**
     * Calls the <code>onBackground</code> method on the <code>EventSubscriber</code>
     * object that is able to handle the specific <code>Event</code>.
     *
     * @param handler The handler that should handle this event.
     */
    @Override
    public void dispatch(EventVisitor handler) {
        ((EventSubscriber) handler).onBackground(this);
    }

}

/*
 * Bus event with no data: dispatch casts the visitor to EventSubscriber and calls
 * onBackgroundTimeout, so every handler must be an EventSubscriber.
 */
package app.events;

import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

public class BackgroundTimeoutEvent extends BusEvent {

    public BackgroundTimeoutEvent() {
        super("BackgroundTimeoutEvent");
    }

    @Override
    public void dispatch(EventVisitor handler) {
        ((EventSubscriber) handler).onBackgroundTimeout(this);
    }

}

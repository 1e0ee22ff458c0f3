/*
 * Bus event that carries a result string to EventSubscriber.onSecondaryTaskSuccess. The string is
 * stored as given, including null, and returned unchanged.
 */
package app.events;

import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

public class SecondaryTaskSuccessEvent extends BusEvent {
    private String result;

    public SecondaryTaskSuccessEvent(String result) {
        super("SecondaryTaskSuccessEvent");
        this.result = result;
    }

    @Override
    public void dispatch(EventVisitor handler) {
        ((EventSubscriber)handler).onSecondaryTaskSuccess(this);
    }

    public String getResult() {
        return result;
    }
}

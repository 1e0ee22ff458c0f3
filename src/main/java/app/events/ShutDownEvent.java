/*
 * Bus event that carries a ShutdownReason to EventSubscriber.onShutDown. The reason is set only in
 * the constructor, and a null reason is kept as is.
 */
package app.events;

import shutdown.ShutdownReason;
import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

public class ShutDownEvent extends BusEvent {

    private ShutdownReason reason;

    public ShutDownEvent(ShutdownReason reason) {
        super("ShutDownEvent");
        this.reason = reason;
    }

    @Override
    public void dispatch(EventVisitor handler) {
        ((EventSubscriber) handler).onShutDown(this);
    }

    public ShutdownReason getReason () {
        return reason;
    }
}

/*
 * Bus event that carries a result string to EventSubscriber.onTaskSuccess, stored as given and
 * returned unchanged by getResult.
 */
package app.events;

import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

public class TaskSuccessEvent extends BusEvent {
    private String result;

    public TaskSuccessEvent(String result) {
        super("TaskSuccessEvent");
        this.result = result;
    }

    @Override
    public void dispatch(EventVisitor handler) {
        ((EventSubscriber) handler).onTaskSuccess(this);
    }

    public String getResult() {
        return result;
    }
}

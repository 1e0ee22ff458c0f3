/*
 * Bus event that carries a task id and a retry count to EventSubscriber.onRunTask.
 */
package app.events;

import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

public class RunTaskEvent extends BusEvent {

    int retryCount = 0;
    private int taskId;

	public RunTaskEvent() {
        super("RunTaskEvent");
    }

	public RunTaskEvent(int taskId, int retryCount) {
        super("RunTaskEvent");
        this.taskId = taskId;
        this.retryCount = retryCount;
	}

    @Override
    public void dispatch(EventVisitor handler) {
        ((EventSubscriber) handler).onRunTask(this);
    }

    @Override
    public String toString() {
        // Appends the id, so task 7 prints the base text followed by " #7". The no-arg constructor
        // leaves both the id and the retry count at 0.
        return super.toString() + " #" + taskId;
    }

}

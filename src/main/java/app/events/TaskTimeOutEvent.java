/*
 * Bus event that lets an EventSubscriber handle a task's timeout. It keeps the timed-out BaseTask
 * and its TaskType, and it makes no failure report until the subscriber calls timeout().
 */
package app.events;

import java.util.concurrent.TimeoutException;

import app.task.BaseTask;

import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

import messaging.core.ErrorType;
import messaging.core.TaskType;

public class TaskTimeOutEvent extends BusEvent {

    private final BaseTask scheduler;
    private TaskType taskType;

    public TaskTimeOutEvent(BaseTask scheduler,
                            TaskType taskType) {
        super("TaskTimeOutEvent");
        this.scheduler = scheduler;
        this.taskType = taskType;
    }

    @Override
    public void dispatch(EventVisitor handler) {
        ((EventSubscriber) handler).onTaskTimeOut(this);
    }

    /**
     * Reports the failure through the task's own task manager with ErrorType.TIMEOUT and a fresh
     * TimeoutException that has no message.
     */
    public void timeout() {
        scheduler.getTaskManager().failWithError(taskType, ErrorType.TIMEOUT, new TimeoutException());
    }

    public String getTaskName() {
        return scheduler.getName();
    }
}

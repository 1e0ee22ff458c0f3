/*
 * Bus event that reports a failed task to EventSubscriber.onTaskFailed. It carries the task's name
 * and type, an ErrorType, the exception and, optionally, a TaskError. The two constructors differ
 * only in whether they take a TaskError.
 */
package app.events;

import auth.error.TaskError;

import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

import messaging.core.ErrorType;
import messaging.core.TaskType;

public class TaskFailedEvent extends BusEvent {

    private final Exception exception;

    private final String taskName;
    private final TaskType taskType;

    /**
     * Not final, though nothing shown reassigns it after construction.
     */
    private ErrorType failureType;

    /**
     * Stays null when the four-argument constructor is used, so readers of getTaskError must allow
     * for null.
     */
    private TaskError taskError;

    public TaskFailedEvent(String taskName, TaskType taskType, ErrorType failureType, Exception exception) {
        super("TaskFailedEvent");
        this.taskName = taskName;
        this.taskType = taskType;
        this.exception = exception;
        this.failureType = failureType;
    }

    public TaskFailedEvent(String taskName, TaskType taskType, ErrorType failureType, TaskError
            taskError, Exception exception) {
        super("TaskFailedEvent");
        this.taskName = taskName;
        this.taskType = taskType;
        this.exception = exception;
        this.taskError = taskError;
        this.failureType = failureType;
    }

    @Override
    public void dispatch(EventVisitor handler) {
        ((EventSubscriber) handler).onTaskFailed(this);
    }

    public Exception getException() {
        return exception;
    }

    public TaskError getTaskError() {
        return taskError;
    }

    public ErrorType getFailureType() {
        return failureType;
    }

    public String getTaskName() {
        return this.taskName;
    }

    public TaskType getTaskType() {
        return this.taskType;
    }
}

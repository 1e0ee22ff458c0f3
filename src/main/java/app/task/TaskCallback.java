package app.task;

import auth.error.TaskError;

import messaging.core.ErrorType;
import messaging.core.TaskType;

/**
 * Receives the outcome of a {@link BaseTask}. Kotlin tasks call the on* methods; Java tasks call
 * complete(), failWithError() and failWithDetails(), which report through them.
 */
public interface TaskCallback {

    void onComplete();

    void onFailure(TaskType taskType, ErrorType errorType, Exception error);

    void onErrorDetailed(TaskType taskType, ErrorType errorType, TaskError taskError, Exception error);

    void onFlagChanged(boolean value);

    default void complete() {
        onComplete();
    }

    default void failWithError(TaskType taskType, ErrorType errorType, Exception error) {
        onFailure(taskType, errorType, error);
    }

    /**
     * Reports a failure whose cause is known only by its message and error code.
     */
    default void failWithDetails(TaskType taskType, ErrorType errorType, String message, TaskError taskError) {
        onErrorDetailed(taskType, errorType, taskError, new Exception(message));
    }
}

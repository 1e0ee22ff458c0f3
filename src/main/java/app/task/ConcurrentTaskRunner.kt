/*
 * Runs several tasks as one task and reports a single outcome for the set. enqueue replaces each
 * task's callback with a ConcurrentTaskCallback and records the task as CREATED in
 * concurrentTasks; execute starts each task still CREATED or FAILURE. Every callback updates its
 * task's status under the runner's lock, forwards completion only once all statuses are SUCCESS,
 * and filters failures through shouldPropagateError.
 */
package app.task

import ams.dialogs.DialogTracker
import logging.Logger
import auth.error.AuthErrorCode
import auth.error.TaskError
import messaging.core.ErrorType
import messaging.core.FetchStatus
import messaging.core.TaskType

/**
 * ConcurrentTaskRunner is a wrapper for tasks that need to run concurrently.<br></br>
 * Task callback is present only on ConcurrentTaskRunner.
 * Callbacks for concurrent tasks are merged in ConcurrentTaskCallback.
 */

class ConcurrentTaskRunner : BaseTask() {

    override fun enqueue(task: BaseTask) {
        // The task's results now reach the runner's own callback only through the merging logic of
        // ConcurrentTaskCallback.
        task.setCallback(createTaskCallback(task))
        concurrentTasks[task] = FetchStatus.CREATED
    }

    override fun getName(): String {
        return "ConcurrentTasks"
    }

    private fun createTaskCallback(task: BaseTask): TaskCallback {
        return ConcurrentTaskCallback(task, this@ConcurrentTaskRunner)
    }

    override fun execute() {
        // The matching endAll runs only once every task has succeeded.
        DialogTracker.beginAll()
        for (entry in concurrentTasks.entries) {
            val task = entry.key
            val status = entry.value
            synchronized(this) {
                // Calling execute again reruns failed tasks and skips tasks that are STARTED or
                // SUCCESS.
                if (status == FetchStatus.CREATED || status == FetchStatus.FAILURE) {
                    task.accountId = accountId
                    Logger.debug(
                        "ConcurrentTasks",
                        "Executing task: " + task.name + " with state: " + status)
                    // This is set before task.execute(), so a callback that fires synchronously
                    // inside it re-enters this monitor and leaves SUCCESS or FAILURE rather than
                    // STARTED.
                    concurrentTasks[task] = FetchStatus.STARTED
                    task.execute()
                }
            }
        }
    }

    /**
     * Inner class that handels the success or failure of concurrent tasks.
     * All concurrentTasks statuses are monitored. And the callback,
     * which was originally on BaseTask,
     * will now reside in ConcurrentTaskCallback for concurrent tasks.
     * This way, the status of the whole set of concurrently running tasks will be calculated
     * by monitoring the separate instances of these tasks.
     */
    inner class ConcurrentTaskCallback internal constructor(private val task: BaseTask,
                                                      private val runner: ConcurrentTaskRunner) : TaskCallback {
        override fun onFlagChanged(value: Boolean) {
            runner.callback?.onFlagChanged(value)
        }

        override fun onComplete() {
            synchronized(runner) {
                Logger.debug(
                    "ConcurrentTasks",
                    "Finished executing task: " + task.name)
                concurrentTasks[task] = FetchStatus.SUCCESS
                // Only the last task to succeed forwards onComplete: with three tasks, the first
                // two successes just update the map.
                if (allTasksSucceeded()) {
                    DialogTracker.endAll()
                    runner.callback?.onComplete()
                }
            }
        }

        override fun onFailure(taskType: TaskType?, errorType: ErrorType?, error: Exception?) {
            Logger.appLog.warning("ConcurrentTasks", "Failed to execute task: " + task.name)
            synchronized(runner) {
                // This is checked before this task is marked FAILURE, so the first failure is
                // forwarded and later ones are dropped unless forced. This overload passes no
                // TaskError, so only errorType can force it.
                if (shouldPropagateError(errorType, null)) {
                    runner.callback?.onFailure(taskType, errorType, error)
                }
                concurrentTasks[task] = FetchStatus.FAILURE
            }
        }

        override fun onErrorDetailed(taskType: TaskType?,
                                     errorType: ErrorType?,
                                     taskError: TaskError?,
                                     error: Exception?) {
            Logger.appLog.warning("ConcurrentTasks", "Failed to execute task: " + task.name)
            synchronized(runner) {
                if (shouldPropagateError(errorType, taskError)) {
                    runner.callback?.onErrorDetailed(taskType, errorType, taskError, error)
                }
                concurrentTasks[task] = FetchStatus.FAILURE
            }
        }

        /**
         * An empty map gives true.
         */
        fun allTasksSucceeded(): Boolean {
            for (taskStatus in concurrentTasks.values) {
                if (taskStatus.compareTo(FetchStatus.SUCCESS) != 0) return false
            }
            return true
        }

        /**
         * Expired user or token, certificate and SDK version errors always propagate. Otherwise an
         * error propagates only while no task is FAILURE: if A fails first its error is forwarded,
         * then B's failure is dropped because A is already FAILURE.
         */
        fun shouldPropagateError(errorType: ErrorType?, taskError: TaskError?): Boolean {
            if (taskError == AuthErrorCode.USER_EXPIRED || taskError == AuthErrorCode.TOKEN_EXPIRED
                || taskError == AuthErrorCode.INVALID_CERTIFICATE
                || errorType == ErrorType.INVALID_SDK_VERSION
                || errorType == ErrorType.INVALID_CERTIFICATE
            ) return true

            for (taskStatus in concurrentTasks.values) {
                if (taskStatus.compareTo(FetchStatus.FAILURE) == 0) {
                    return false
                }
            }
            return true
        }

    }

    companion object
}

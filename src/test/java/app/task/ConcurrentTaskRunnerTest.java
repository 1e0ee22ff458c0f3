/*
 * Checks how ConcurrentTaskRunner reports its tasks' results to its own TaskCallback, which
 * appends each report to heard. Step is a task that reports through its callback during execute():
 * success, a plain failure, or a failure with a TaskError. A silent Step reports nothing, so a
 * test can complete it later through its task manager. runner() builds a runner with the given
 * steps enqueued in order, and the tests call execute() and compare heard.
 */
package app.task;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import auth.error.AuthErrorCode;
import auth.error.TaskError;
import messaging.core.ErrorType;
import messaging.core.TaskType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConcurrentTaskRunnerTest {

    /** Reports, from inside execute(), success or the failure it is given; a silent one reports nothing. */
    static class Step extends BaseTask {
        /**
         * Counts execute() calls, which shows which tasks a second runner.execute() runs again.
         */
        int runs;
        boolean silent;
        ErrorType errorType;
        TaskError taskError;

        Step(ErrorType errorType, TaskError taskError) {
            this.errorType = errorType;
            this.taskError = taskError;
        }

        @Override
        public void execute() {
            runs++;
            if (silent) {
                return;
            }
            // A null errorType means success. Otherwise a null taskError takes the plain failure
            // path and a set one takes the detailed path.
            if (errorType == null) {
                callback.complete();
            } else if (taskError == null) {
                callback.failWithError(TaskType.IDP, errorType, new Exception());
            } else {
                callback.failWithDetails(TaskType.IDP, errorType, "failed", taskError);
            }
        }
    }

    /** What reaches the runner's own callback. */
    private final List<String> heard = new ArrayList<>();

    private ConcurrentTaskRunner runner(Step... steps) {
        ConcurrentTaskRunner runner = new ConcurrentTaskRunner();
        runner.setCallback(new TaskCallback() {
            @Override
            public void onComplete() {
                heard.add("complete");
            }

            @Override
            public void onFailure(TaskType taskType, ErrorType errorType, Exception error) {
                heard.add(errorType.name());
            }

            @Override
            public void onErrorDetailed(TaskType taskType, ErrorType errorType, TaskError taskError, Exception error) {
                heard.add(errorType + "/" + taskError);
            }

            @Override
            public void onFlagChanged(boolean value) {
            }
        });
        for (Step step : steps) {
            runner.enqueue(step);
        }
        return runner;
    }

    @Test
    public void onlyTheFirstFailureIsForwardedExceptExpiryCertificateAndVersionErrors() {
        runner(new Step(ErrorType.IDP, null),
                new Step(ErrorType.TIMEOUT, null),
                new Step(ErrorType.UNKNOWN, AuthErrorCode.NETWORK),
                new Step(ErrorType.INVALID_SDK_VERSION, null),
                new Step(ErrorType.UNKNOWN, AuthErrorCode.TOKEN_EXPIRED),
                new Step(ErrorType.IDP, AuthErrorCode.USER_EXPIRED),
                new Step(ErrorType.UNKNOWN, AuthErrorCode.INVALID_CERTIFICATE)).execute();

        // Of the failures without a special code, only the first one, IDP, is forwarded; TIMEOUT
        // and UNKNOWN/NETWORK are dropped. INVALID_SDK_VERSION and the token-expiry, user-expiry
        // and certificate errors are each forwarded even though they come after that first
        // failure.
        assertEquals(Arrays.asList("IDP", "INVALID_SDK_VERSION", "UNKNOWN/TOKEN_EXPIRED",
                "IDP/USER_EXPIRED", "UNKNOWN/INVALID_CERTIFICATE"), heard);
    }

    @Test
    public void executeAgainRerunsOnlyFailedTasksAndCompletesOnceAllSucceeded() {
        Step done = new Step(null, null);
        Step failing = new Step(ErrorType.CSDS, null);
        Step slow = new Step(null, null);
        slow.silent = true;
        ConcurrentTaskRunner runner = runner(done, failing, slow);

        runner.execute();
        // Lets the failed step succeed when it is run again.
        failing.errorType = null;
        runner.execute();
        // done and slow ran once and failing ran twice: the second execute() reruns only the task
        // that failed, not the one that has not yet reported.
        assertEquals(Arrays.asList(1, 2, 1), Arrays.asList(done.runs, failing.runs, slow.runs));
        // No complete yet, because slow still has not reported.
        assertEquals(Arrays.asList("CSDS"), heard);

        // Completing the silent step by hand supplies the last missing success, so the runner's
        // callback now hears complete once.
        slow.getTaskManager().onComplete();
        assertEquals(Arrays.asList("CSDS", "complete"), heard);
    }
}

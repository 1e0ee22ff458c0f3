package infra;

import tasks.TaskRunner;

/**
 * Runs the given code on the main thread when executed.
 */
public class LambdaTask implements Command {

    private final Runnable action;

    public LambdaTask(Runnable action) {
        this.action = action;
    }

    @Override
    public void execute() {
        TaskRunner.runOnMainThread(action);
    }
}

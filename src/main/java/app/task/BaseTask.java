package app.task;

import messaging.core.FetchStatus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A step of the connection to a brand. execute() starts the work, and the task reports its outcome
 * to its callback.
 */
public abstract class BaseTask {

    /**
     * The brand (account) the task runs for. Kotlin tasks reach it as accountId.
     */
    protected String brandId;
    protected TaskCallback callback;
    /**
     * The tasks enqueued on this one, with their state, in enqueue order.
     */
    protected final Map<BaseTask, FetchStatus> concurrentTasks = new LinkedHashMap<>();

    public abstract void execute();

    public String getTaskName() {
        return getClass().getSimpleName();
    }

    public String getName() {
        return getTaskName();
    }

    /**
     * A persistent task stays in place after it completed (the socket stays open).
     */
    public boolean isPersistent() {
        return false;
    }

    public void enqueue(BaseTask task) {
        concurrentTasks.put(task, FetchStatus.CREATED);
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public TaskCallback getTaskManager() {
        return callback;
    }

    public String getAccountId() {
        return brandId;
    }

    public void setAccountId(String accountId) {
        this.brandId = accountId;
    }
}

package tasks;

import logging.Logger;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * A piece of work that yields a value, with what to do once the value is there. execute() runs it
 * on the TaskRunner thread; get() runs it on the calling thread and returns the value. Either way
 * the success actions run first, then the result callbacks, in the order they were added. A
 * supplier that throws is logged and no action or callback runs.
 */
public class AsyncTask<T> {

    private static final String TAG = "AsyncTask";

    /**
     * The work of the task.
     */
    public interface Supplier<T> {
        T get();
    }

    /**
     * Receives the value of the task.
     */
    public interface ResultCallback<T> {
        void onResult(T result);
    }

    private final Supplier<T> supplier;
    private final List<Runnable> successActions = new CopyOnWriteArrayList<>();
    private final List<ResultCallback<? super T>> resultCallbacks = new CopyOnWriteArrayList<>();

    public AsyncTask(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    /**
     * Adds an action that runs once the work succeeded, before the result callbacks.
     */
    public AsyncTask<T> setOnSuccess(Runnable action) {
        successActions.add(action);
        return this;
    }

    /**
     * Adds a callback that receives the value of the work.
     */
    public AsyncTask<T> onResult(ResultCallback<? super T> callback) {
        resultCallbacks.add(callback);
        return this;
    }

    /**
     * Drops the success actions and result callbacks added so far: they no longer run.
     */
    public void clear() {
        successActions.clear();
        resultCallbacks.clear();
    }

    /**
     * Runs the work on the TaskRunner thread.
     */
    public void execute() {
        TaskRunner.execute(this::get);
    }

    /**
     * Runs the work on the calling thread and returns its value (null when the work threw).
     */
    public T get() {
        T result;
        try {
            result = supplier.get();
        } catch (RuntimeException e) {
            Logger.error(TAG, "Task failed", e);
            return null;
        }
        for (Runnable action : successActions) {
            action.run();
        }
        for (ResultCallback<? super T> callback : resultCallbacks) {
            callback.onResult(result);
        }
        return result;
    }
}

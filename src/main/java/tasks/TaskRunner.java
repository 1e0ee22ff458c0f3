package tasks;

import android.os.Handler;
import android.os.Looper;

import logging.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, one task after another in the order given, or posts it to the
 * main thread. Database reads and writes of the SDK go through here, so they never overlap.
 */
public final class TaskRunner {

    private static final String TAG = "TaskRunner";

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TaskRunner");
        thread.setDaemon(true);
        return thread;
    });

    private static Handler mainHandler;

    private TaskRunner() {
    }

    /**
     * Queues the task on the worker thread. A task that throws is logged, and the next one runs.
     */
    public static void execute(Runnable task) {
        worker.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.error(TAG, "Task failed", e);
            }
        });
    }

    /**
     * Runs the task at once when called on the main thread, otherwise posts it there.
     */
    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        synchronized (TaskRunner.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(task);
    }
}

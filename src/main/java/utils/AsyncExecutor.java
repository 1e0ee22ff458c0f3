/*
 * Runs each scheduled action after its delay on one shared scheduler thread, so actions never
 * overlap and a long action holds back those due after it.
 */
package utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs work later, on a background thread.
 */
public final class AsyncExecutor {

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    private AsyncExecutor() {
    }

    public static void schedule(Runnable action, long delayMs) {
        SCHEDULER.schedule(action, delayMs, TimeUnit.MILLISECONDS);
    }
}

package ams.dialogs;

import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger;

/**
 * Counts the work in progress during SDK start (a batch of tasks, and single tagged tasks) and
 * logs it.
 */
public final class DialogTracker {

    private static final String TAG = "DialogTracker";
    private static final AtomicInteger inProgress = new AtomicInteger();

    private DialogTracker() {
    }

    public static void beginAll() {
        Logger.debug(TAG, "Task batch started, in progress: " + inProgress.incrementAndGet());
    }

    public static void endAll() {
        Logger.debug(TAG, "Task batch ended, in progress: " + inProgress.decrementAndGet());
    }

    public static void begin() {
        Logger.debug(TAG, "Task started, in progress: " + inProgress.incrementAndGet());
    }

    public static void end() {
        Logger.debug(TAG, "Task ended, in progress: " + inProgress.decrementAndGet());
    }
}

/*
 * Each public trace method maps to a fixed task name: a "started" call stores the current time
 * under that name in a shared concurrent map, and the matching "finished" call takes that time
 * back out and logs how long the task ran.
 */
package ams.dialogs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

/**
 * Logs when the start-up tasks begin and how long they take.
 */
public final class TaskTrace {

    private static final String TAG = "TaskTrace";
    /**
     * Keyed by task name, so starting a task again before it finishes overwrites the earlier time.
     * For example, a start at 1000 ms and a finish at 1250 ms logs "in 250 ms".
     */
    private static final Map<String, Long> started = new ConcurrentHashMap<>();

    private TaskTrace() {
    }

    private static void start(String task) {
        started.put(task, System.currentTimeMillis());
        Logger.debug(TAG, task + " started");
    }

    private static void finish(String task) {
        // The time is removed rather than read, so each start is measured once. A finish with no
        // recorded start logs no duration.
        Long start = started.remove(task);
        Logger.debug(TAG, task + " finished" + (start != null ? " in " + (System.currentTimeMillis() - start) + " ms" : ""));
    }

    public static void traceSiteSettingsStarted() {
        start("SiteSettings");
    }

    public static void traceSiteSettingsFinished() {
        finish("SiteSettings");
    }

    public static void traceRemoveImagesStarted() {
        start("RemoveOlderImages");
    }

    public static void traceRemoveImagesFinished() {
        finish("RemoveOlderImages");
    }

    public static void traceIdpStarted() {
        start("Idp");
    }

    public static void traceIdpCompleted() {
        finish("Idp");
    }

    public static void traceOpenSocketStarted() {
        start("OpenSocket");
    }
}

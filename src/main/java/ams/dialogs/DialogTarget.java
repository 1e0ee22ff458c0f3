/*
 * Tracks when work for one target started and stopped, in epoch milliseconds with -1 meaning
 * unset; start, stop, cancel and dispose lock the instance.
 */
package ams.dialogs;

/**
 * Activity of a dialog's target: when work for it started and whether it still runs.
 */
public class DialogTarget {

    private final String targetId;
    private long startTime = -1;
    private long stopTime = -1;
    private boolean disposed;

    public DialogTarget(String targetId) {
        this.targetId = targetId;
    }

    public synchronized void start() {
        if (!disposed) {
            startTime = System.currentTimeMillis();
            stopTime = -1;
        }
    }

    public synchronized void stop() {
        // Needs a start and no stop yet, so repeated stops keep the first stop time.
        if (startTime != -1 && stopTime == -1) {
            stopTime = System.currentTimeMillis();
        }
    }

    public synchronized void cancel() {
        startTime = -1;
        stopTime = -1;
    }

    public synchronized void dispose() {
        cancel();
        // After dispose, start does nothing and both times stay -1.
        disposed = true;
    }

    @Override
    public String toString() {
        return "DialogTarget: {targetId: " + targetId + ", start: " + startTime + ", stop: " + stopTime + "}";
    }
}

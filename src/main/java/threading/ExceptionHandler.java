package threading;

/**
 * Handles an exception that escaped a worker thread.
 */
public interface ExceptionHandler extends Thread.UncaughtExceptionHandler {
}

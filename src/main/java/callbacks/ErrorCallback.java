package callbacks;

/**
 * Hears why a step of the monitoring task chain ended the chain.
 */
public interface ErrorCallback {

    void report(MonitoringErrorType type, Exception error);
}

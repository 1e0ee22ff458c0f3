package shutdown;

/**
 * Told when a shutdown has completed.
 */
public interface ShutdownReason {

    void onComplete();
}

package callbacks;

import responses.EngagementResponse;

/**
 * Hears the outcome of an engagement request.
 */
public interface EngagementCallback {

    void onSuccess(EngagementResponse response);

    void onError(MonitoringErrorType type, Throwable error);

    /**
     * A failure told as an Exception; by default heard as onError.
     */
    default void onFailure(MonitoringErrorType type, Exception error) {
        onError(type, error);
    }
}

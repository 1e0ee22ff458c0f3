package callbacks;

import responses.EngagementResponse;

/**
 * Hears the outcome of an engagement request.
 */
public interface EngagementCallback {

    void onSuccess(EngagementResponse response);

    void onError(MonitoringErrorType type, Throwable error);

    void onFailure(MonitoringErrorType type, Exception error);
}

package callbacks;

import responses.SdeResponse;

/**
 * Hears the outcome of a send-SDE (engagement attributes report) request.
 */
public interface MonitoringCallback {

    void onSuccess(SdeResponse response);

    void onError(MonitoringErrorType type, Throwable error);
}

package monitoring;

import android.content.Context;

import callbacks.EngagementCallback;
import callbacks.MonitoringErrorType;

import engagement.EngagementState;

import params.MonitoringParams;

import java.util.ArrayList;

/**
 * Requests the consumer's engagement and keeps the state of the last request.
 */
public class EngagementManager {

    public static final EngagementManager instance = new EngagementManager();

    private final EngagementStorage storage = new EngagementStorage();

    private EngagementManager() {
    }

    public EngagementStorage getStorage() {
        return storage;
    }

    /**
     * Records the request's identities and entry points as the last state. The request itself
     * (the service-domain lookup, connectors and get-engagement tasks of app/tasks) is joined in a
     * later change; until then the callback is told the request could not be made.
     */
    public void fetchEngagement(Context context, ArrayList<String> ids, MonitoringParams params, String token, EngagementCallback callback, boolean sync) {
        storage.setLastState(new EngagementState(ids, params == null ? null : params.entryPoints()));
        callback.onFailure(MonitoringErrorType.REQUEST_ERROR, new UnsupportedOperationException("The engagement request is not available"));
    }
}

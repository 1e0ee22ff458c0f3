package requests;

import telemetry.RequestType;

/**
 * The get-engagement POST to the monitoring service.
 */
public class GetEngagementHttpRequest extends MonitoringHttpRequest {

    public GetEngagementHttpRequest(String url, RequestType requestType) {
        super(url, requestType);
    }
}

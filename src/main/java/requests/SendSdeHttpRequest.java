package requests;

import telemetry.RequestType;

/**
 * The send-SDE (engagement attributes report) POST to the monitoring service.
 */
public class SendSdeHttpRequest extends MonitoringHttpRequest {

    public SendSdeHttpRequest(String url, RequestType requestType) {
        super(url, requestType);
    }
}

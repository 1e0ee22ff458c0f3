package requests;

import telemetry.RequestType;

/**
 * A monitoring-service POST with a JSON body; a retry may send it to a rebuilt URL (with the
 * visitor and session ids learnt meanwhile).
 */
public class MonitoringHttpRequest extends JsonRequest {

    private volatile String url;

    public MonitoringHttpRequest(String url, RequestType requestType) {
        super(url, requestType);
        this.url = url;
    }

    /**
     * Sends the next attempt to the given URL.
     */
    public void retryBody(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}

package app.push;

import core.ChatCallback;

import network.HttpRequest;
import network.RequestManager;

import telemetry.RequestType;

import java.util.List;

/**
 * The account's consumer-identity connectors: GETs https://{domain}/api/account/{brandId}/configuration/connectors
 * (one "connector" parameter per connector the brand knows) and answers with the reply text, a JSON
 * array [{"id": ..., "configuration": {"issuerDisplayName": ...}}] (empty text: none).
 */
public class AccdnConnectorsRequest {

    private final String domain;
    private final String brandId;
    private final List<?> connectors;
    private final ChatCallback<String, Exception> callback;

    public AccdnConnectorsRequest(String domain, String brandId, List<?> connectors, ChatCallback<String, Exception> callback) {
        this.domain = domain;
        this.brandId = brandId;
        this.connectors = connectors;
        this.callback = callback;
    }

    public void execute() {
        android.net.Uri.Builder uri = android.net.Uri.parse(String.format("https://%s/api/account/%s/configuration/connectors", domain, brandId)).buildUpon();
        if (connectors != null) {
            for (Object connector : connectors) {
                uri.appendQueryParameter("connector", String.valueOf(connector));
            }
        }
        HttpRequest request = new HttpRequest(uri.build().toString(), RequestType.NOT_TRACKING);
        request.setCallback(callback);
        RequestManager.enqueue(request);
    }
}

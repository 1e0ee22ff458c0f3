package requests;

import network.HttpRequest;

import okhttp3.RequestBody;

import payload.JsonBody;

import telemetry.RequestType;

/**
 * An HTTPS POST with a JSON body; the callback receives the reply body as text.
 */
public class JsonRequest extends HttpRequest {

    private JsonBody body;

    public JsonRequest(String url, RequestType requestType) {
        super(url, requestType);
    }

    public void setBody(JsonBody body) {
        this.body = body;
    }

    @Override
    protected RequestBody getBody() {
        return body != null ? body.toRequestBody() : null;
    }
}

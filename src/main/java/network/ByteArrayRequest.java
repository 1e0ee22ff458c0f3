package network;

import okhttp3.Response;

import telemetry.RequestType;

/**
 * An HTTPS GET whose callback receives the reply itself, to stream its body (file downloads).
 * The reply is closed once the callback returns.
 */
public class ByteArrayRequest extends BaseRequest<Response> {

    public ByteArrayRequest(String url) {
        super(url, RequestType.NOT_TRACKING);
    }

    @Override
    protected Response parseResponse(Response response) {
        return response;
    }
}

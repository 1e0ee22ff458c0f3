package network;

import java.io.IOException;

import okhttp3.Response;

import telemetry.RequestType;

/**
 * An HTTPS request whose callback receives the reply body as text.
 */
public class HttpRequest extends BaseRequest<String> {

    public HttpRequest(String url, RequestType requestType) {
        super(url, requestType);
    }

    @Override
    protected String parseResponse(Response response) throws IOException {
        return response.body() != null ? response.body().string() : "";
    }
}

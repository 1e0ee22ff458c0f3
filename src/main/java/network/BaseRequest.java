package network;

import android.util.Pair;

import app.errors.ErrorWrapper;

import core.ChatCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import telemetry.RequestType;

/**
 * One HTTPS request: URL, headers, timeout and the callback that hears the outcome. RequestManager
 * sends it; the subclass turns the reply into the value the callback gets.
 *
 * @param <T> what the callback receives on success
 */
public abstract class BaseRequest<T> {

    private final String url;
    private final RequestType requestType;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private List<Pair<String, String>> extraHeaders = new ArrayList<>();
    private int timeout;
    private List<String> certificatePins = new ArrayList<>();
    private ChatCallback<T, Exception> callback;

    protected BaseRequest(String url, RequestType requestType) {
        this.url = url;
        this.requestType = requestType;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Headers sent besides those given to addHeader (a brand's or a caller's list).
     */
    public void setHeaders(List<Pair<String, String>> headers) {
        this.extraHeaders = headers != null ? headers : new ArrayList<>();
    }

    /**
     * Timeout in milliseconds for the whole call; 0 keeps the client's default.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Certificate pins, each "domain;sha256/key": a reply from a listed domain whose certificate
     * chain holds none of the domain's keys fails.
     */
    public void setCertificatePins(List<String> pins) {
        this.certificatePins = pins != null ? pins : new ArrayList<>();
    }

    public List<String> getCertificatePins() {
        return certificatePins;
    }

    public void setCallback(ChatCallback<T, Exception> callback) {
        this.callback = callback;
    }

    public ChatCallback<T, Exception> getCallback() {
        return callback;
    }

    public String getUrl() {
        return url;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    /**
     * The body sent with the request, or null for a GET.
     */
    protected RequestBody getBody() {
        return null;
    }

    /**
     * The HTTP method: POST when there is a body, else GET.
     */
    protected String getMethod() {
        return getBody() != null ? "POST" : "GET";
    }

    Request buildRequest() {
        Request.Builder builder = new Request.Builder().url(getUrl());
        for (Pair<String, String> header : extraHeaders) {
            builder.header(header.first, header.second);
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        builder.method(getMethod(), getBody());
        return builder.build();
    }

    /**
     * Called by RequestManager with the reply; the response is closed after this returns.
     */
    void onResponse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            String text = response.body() != null ? response.body().string() : "";
            onFailure(new ErrorWrapper(response.code(), "Request failed with code " + response.code() + ", body:" + text));
            return;
        }
        T result = parseResponse(response);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    void onFailure(Exception error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * Turns a successful reply into the callback's value.
     */
    protected abstract T parseResponse(Response response) throws IOException;
}

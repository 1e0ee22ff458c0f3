/*
 * Holds the fixed URL, timeout in milliseconds and scope list of one socket connection, plus a
 * header map that grows through addHeader before the getters are read.
 */
package model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What opening the conversation socket needs: its URL, timeout, scopes and headers.
 */
public class ConnectionParams {

    private final String url;
    private final int timeout;
    private final List<String> scopes;
    /**
     * LinkedHashMap keeps headers in the order first added; adding a name again replaces its value
     * without moving it.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public ConnectionParams(String url, int timeoutMs, List<String> scopes) {
        this.url = url;
        this.timeout = timeoutMs;
        this.scopes = scopes;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getUrl() {
        return url;
    }

    public int getTimeout() {
        return timeout;
    }

    public List<String> getScopes() {
        return scopes;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}

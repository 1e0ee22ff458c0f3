/*
 * Builds a GET for the configuration endpoint with a 30000 timeout and the given certificate pins,
 * then queues it. A successful body is put in the cache under the request URL before it reaches
 * the caller. Errors pass to the caller's callback unchanged.
 */
package app.push;

import app.cache.CacheManager;

import core.ChatCallback;

import java.util.List;

import network.HttpRequest;
import network.RequestManager;

import telemetry.RequestType;

/**
 * GETs the SDK's configuration from the configuration CDN domain
 * (https://{domain}/api/configuration); the callback receives the reply body (JSON), which is
 * also kept in the cache.
 */
public class ConfigurationRequest {

    private final String domain;
    private final List<String> certs;
    private final CacheManager cache;
    private final ChatCallback<String, Exception> callback;

    public ConfigurationRequest(String domain, List<String> certs, CacheManager cache, ChatCallback<String, Exception> callback) {
        this.domain = domain;
        this.certs = certs;
        this.cache = cache;
        this.callback = callback;
    }

    public void execute() {
        String url = String.format("https://%s/api/configuration", domain);
        HttpRequest request = new HttpRequest(url, RequestType.ACCDN_SITE_SETTINGS_REQ);
        request.setTimeout(30000);
        request.setCertificatePins(certs);
        request.setCallback(new ChatCallback<String, Exception>() {
            @Override
            public void onSuccess(String response) {
                // Cached before the callback runs, so anything reading the cache from inside the
                // callback already sees this reply, keyed by the full URL.
                cache.put(url, response);
                callback.onSuccess(response);
            }

            @Override
            public void onError(Exception error) {
                callback.onError(error);
            }
        });
        RequestManager.enqueue(request);
    }
}

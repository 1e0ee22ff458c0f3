package app.push;

import core.ChatCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import network.HttpRequest;
import network.RequestManager;

import app.cache.CacheManager;

import org.json.JSONException;
import org.json.JSONObject;

import telemetry.RequestType;

/**
 * The service-domain lookup: GETs https://{domain}/api/account/{accountId}/service-domains
 * (pinned to the given certificate pins) and answers with the account's service map, e.g.
 * {"services": {"msgHist": "host", "acCdnDomain": "host", "asyncMessagingEnt": "host", ...}}.
 * A reply {"retry": {"maxRetries": n, "timeout": ms}} asks to try again later (RetryException).
 * Each reply is kept in the given cache, under its URL.
 */
public class LpTagRequest {

    private final String domain;
    private final String accountId;
    private final List<String> certs;
    private final CacheManager cache;
    private final ChatCallback<LpTagConfig, Exception> callback;

    public LpTagRequest(String domain, String accountId, List<String> certs, CacheManager cache, ChatCallback<LpTagConfig, Exception> callback) {
        this.domain = domain;
        this.accountId = accountId;
        this.certs = certs;
        this.cache = cache;
        this.callback = callback;
    }

    public void execute() {
        String url = String.format("https://%s/api/account/%s/service-domains", domain, accountId);
        HttpRequest request = new HttpRequest(url, RequestType.CSDS_DOMAINS_REQ);
        request.setTimeout(30000);
        request.setCertificatePins(certs);
        request.setCallback(new ChatCallback<String, Exception>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject retry = json.optJSONObject("retry");
                    if (retry != null) {
                        callback.onError(new RetryException(retry.optInt("maxRetries"), retry.optLong("timeout")));
                        return;
                    }
                    cache.put(url, response);
                    callback.onSuccess(new LpTagConfig(json.optJSONObject("services")));
                } catch (JSONException e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Exception error) {
                callback.onError(error);
            }
        });
        RequestManager.enqueue(request);
    }

    /**
     * The account's service map: service name to domain.
     */
    public static class LpTagConfig {

        private final Map<String, String> serviceMap = new HashMap<>();

        LpTagConfig(JSONObject services) {
            if (services != null) {
                for (Iterator<String> keys = services.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    serviceMap.put(key, services.optString(key));
                }
            }
        }

        public Map<String, String> getServiceMap() {
            return serviceMap;
        }
    }

    /**
     * The lookup asks to be retried after timeout ms, at most maxRetries times.
     */
    public static class RetryException extends Exception {

        private final int maxRetries;
        private final long timeout;

        public RetryException(int maxRetries, long timeout) {
            super("Retry the service-domain lookup in " + timeout + " ms");
            this.maxRetries = maxRetries;
            this.timeout = timeout;
        }

        public int getMaxRetries() {
            return maxRetries;
        }

        public long getTimeout() {
            return timeout;
        }
    }
}

package app.push;

import android.net.Uri;

import app.cache.CacheManager;

import core.ChatCallback;

import java.util.List;

import network.HttpRequest;
import network.RequestManager;

import telemetry.RequestType;

/**
 * GETs the brand's site settings from its CDN domain:
 * https://{cdn}/api/account/{brandId}/configuration/site-settings?scope=..&sdk=.. (one parameter per
 * scope and per SDK config entry). The callback receives the reply body, a JSON array of
 * {"id": "<key>", "propertyValue": {"value": ...}}.
 */
public class SiteSettingsRequest {

    private final String cdnDomain;
    private final String brandId;
    private final List<String> scopes;
    private final List<?> sdkConfig;
    private final ChatCallback<String, Exception> callback;
    private List<String> certs;

    public SiteSettingsRequest(String cdnDomain, String brandId, List<String> scopes, List<?> sdkConfig, ChatCallback<String, Exception> callback) {
        this.cdnDomain = cdnDomain;
        this.brandId = brandId;
        this.scopes = scopes;
        this.sdkConfig = sdkConfig;
        this.callback = callback;
    }

    /**
     * The preload's form: the brand's site settings with no scope, the reply kept in the cache.
     */
    public SiteSettingsRequest(String cdnDomain, String brandId, List<String> certs, CacheManager cache, ChatCallback<String, Exception> callback) {
        this(cdnDomain, brandId, null, (List<?>) null, new ChatCallback<String, Exception>() {
            @Override
            public void onSuccess(String response) {
                cache.put("site-settings:" + brandId, response);
                callback.onSuccess(response);
            }

            @Override
            public void onError(Exception error) {
                callback.onError(error);
            }
        });
        this.certs = certs;
    }

    public void execute() {
        Uri.Builder uri = Uri.parse(String.format("https://%s/api/account/%s/configuration/site-settings", cdnDomain, brandId)).buildUpon();
        if (scopes != null) {
            for (String scope : scopes) {
                uri.appendQueryParameter("scope", scope);
            }
        }
        if (sdkConfig != null) {
            for (Object entry : sdkConfig) {
                uri.appendQueryParameter("sdk", String.valueOf(entry));
            }
        }
        HttpRequest request = new HttpRequest(uri.build().toString(), RequestType.ACCDN_SITE_SETTINGS_REQ);
        request.setTimeout(30000);
        request.setCertificatePins(certs);
        request.setCallback(callback);
        RequestManager.enqueue(request);
    }
}

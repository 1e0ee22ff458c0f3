package api;

import init.InitCallback;

/**
 * What the SDK is initialized with: the brand's account, the app, its monitoring and the
 * callback that hears the outcome.
 */
public class InitParams {

    private final String brandId;
    private final String appId;
    private final MonitoringInitParams monitoringInitParams;
    private final InitCallback initCallback;

    public InitParams(String brandId, String appId, MonitoringInitParams monitoringInitParams, InitCallback initCallback) {
        this.brandId = brandId;
        this.appId = appId;
        this.monitoringInitParams = monitoringInitParams;
        this.initCallback = initCallback;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getAppId() {
        return appId;
    }

    public InitCallback getInitCallback() {
        return initCallback;
    }
}

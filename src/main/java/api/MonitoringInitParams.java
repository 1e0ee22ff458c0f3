package api;

/**
 * The monitoring part of the SDK's init: the app installation it runs in.
 */
public class MonitoringInitParams {

    private final String appInstallId;

    public MonitoringInitParams(String appInstallId) {
        this.appInstallId = appInstallId;
    }
}

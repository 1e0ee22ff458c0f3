package sdk;

import com.altarex.R;

import core.AppContext;

/**
 * The SDK's own settings, read from app resources so that a host app can override them: the
 * domain the service-domain lookup is asked on, and the app key the conversation requests carry.
 */
public final class SdkConfig {

    private static final SdkConfig INSTANCE = new SdkConfig();

    /**
     * Set by the start command and tests to point the SDK at a server of their own; null means
     * the resource values and the platform's trust only.
     */
    private volatile String domain;
    private volatile String trustedCertificate;

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The host of the service-domain lookup (the lookup answers with every other service domain).
     */
    public String getDomain() {
        if (domain != null) {
            return domain;
        }
        return AppContext.instance.getApplicationContext().getString(R.string.messaging_service_domain);
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * A PEM certificate the app's HTTP client trusts besides the platform's (RequestManager).
     */
    public String getTrustedCertificate() {
        return trustedCertificate;
    }

    public void setTrustedCertificate(String trustedCertificate) {
        this.trustedCertificate = trustedCertificate;
    }

    public String getAppKey() {
        return AppContext.instance.getApplicationContext().getString(R.string.messaging_app_key);
    }

    /**
     * Sent as the "sdk" parameter of the site-settings request: the SDK version.
     */
    @Override
    public String toString() {
        return AppContext.instance.getSdkVersion();
    }
}

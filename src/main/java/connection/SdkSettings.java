package connection;

import android.content.pm.PackageManager;

import app.util.VersionUtils;

import core.AppContext;

/**
 * The account and SDK version the controller was initialized with. Without an init config, the
 * SDK version is the host app's version name.
 */
public class SdkSettings {

    private String accountId;
    private String sdkVersion;

    public SdkSettings(String accountId, String sdkVersion) {
        this.accountId = accountId;
        this.sdkVersion = sdkVersion;
    }

    public SdkSettings() throws PackageManager.NameNotFoundException {
        this(null, VersionUtils.getAppVersionName(AppContext.instance.getApplicationContext()));
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void clear() {
        this.accountId = null;
        this.sdkVersion = null;
    }
}

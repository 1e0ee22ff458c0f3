package messaging.core;

/**
 * What MessagingController is initialized with: the brand, its account and the running SDK
 * version.
 */
public class InitConfig {

    private final String brandId;
    private final String accountId;
    private final String sdkVersion;

    public InitConfig(String brandId, String accountId, String sdkVersion) {
        this.brandId = brandId;
        this.accountId = accountId;
        this.sdkVersion = sdkVersion;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}

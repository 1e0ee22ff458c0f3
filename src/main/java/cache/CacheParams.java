package cache;

/**
 * Connection values kept for a brand between connections: the minimum SDK version its site
 * settings require.
 */
public class CacheParams {

    private String minSdkVersion;

    public void setMinSdkVersion(String minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }
}

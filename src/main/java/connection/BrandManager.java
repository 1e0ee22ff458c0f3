package connection;

import android.util.Pair;

import ams.dialogs.Account;

import app.util.Clock;

import auth.AuthenticationParams;

import cache.CacheParams;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the brands the controller was asked to connect: each brand's record, its consumer
 * account with the authentication parameters, and its service domains.
 */
public class BrandManager {

    private final SdkSettings sdkSettings;
    private final Map<String, Brand> brands = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, CacheParams> cacheParams = new ConcurrentHashMap<>();
    private final ClientProperties clientProperties = new ClientProperties();

    public BrandManager(SdkSettings sdkSettings) {
        this.sdkSettings = sdkSettings;
    }

    /**
     * Registers the brand and its account once; a repeated call keeps the existing ones.
     */
    public void addBrand(String brandId) {
        brands.computeIfAbsent(brandId, Brand::new);
        accounts.computeIfAbsent(brandId, Account::new);
    }

    public Brand getBrand(String brandId) {
        return brandId == null ? null : brands.get(brandId);
    }

    public Account getAccount(String brandId) {
        return brandId == null ? null : accounts.get(brandId);
    }

    public void setAuthParams(String brandId, AuthenticationParams authParams) {
        Account account = getAccount(brandId);
        if (account != null) {
            account.authParams = authParams;
        }
    }

    public AuthenticationParams getAuthenticationParams(String brandId) {
        Account account = getAccount(brandId);
        return account == null ? null : account.authParams;
    }

    /**
     * The account every brand of this controller belongs to, from the init config.
     */
    public String getAccountId(String brandId) {
        return sdkSettings.getAccountId();
    }

    public boolean isForeground(String brandId) {
        Brand brand = getBrand(brandId);
        return brand != null && brand.isForeground();
    }

    /**
     * A service domain of the brand ("msgHist", "acCdnDomain", "pusher", ...), or null.
     */
    public String getConfigValue(String brandId, String key) {
        Brand brand = getBrand(brandId);
        return brand == null ? null : brand.getServiceMap().get(key);
    }

    /**
     * Extra HTTP headers for the brand's requests, besides Authorization. None are configured.
     */
    public List<Pair<String, String>> getHeaders(String brandId) {
        return Collections.emptyList();
    }

    /**
     * The consumer's token of the brand's account, sent as bearer token to the brand's services.
     */
    public String getAuthToken(String brandId) {
        return getJwt(brandId);
    }

    /**
     * The consumer's token (JWT) the socket is opened with.
     */
    public String getJwt(String brandId) {
        Account account = getAccount(brandId);
        return account == null ? null : account.getToken();
    }

    /**
     * The accounts the brand's authentication covers.
     */
    public List<Account> getAccountList(String brandId) {
        AuthenticationParams authParams = getAuthenticationParams(brandId);
        return authParams == null ? null : authParams.getAccounts();
    }

    public List<String> getConnectors(String brandId) {
        AuthenticationParams authParams = getAuthenticationParams(brandId);
        return authParams == null ? null : authParams.getConnectors();
    }

    /**
     * The socket URL of the brand, on its "asyncMessagingEnt" service domain; null until the
     * service map is known.
     */
    public String getConnectionUrl(String brandId) {
        String domain = getConfigValue(brandId, "asyncMessagingEnt");
        if (domain == null || domain.isEmpty()) {
            return null;
        }
        return "wss://" + domain + "/messaging/account/" + brandId + "/consumer";
    }

    /**
     * The authorization scopes requested for the brand. None are configured.
     */
    public List<String> getScopes(String brandId) {
        return Collections.emptyList();
    }

    /**
     * What the conversation subscription names the brand by: its id.
     */
    public String getBrandInfo(String brandId) {
        return brandId;
    }

    public ClientProperties getClientProperties() {
        return clientProperties;
    }

    public CacheParams getCacheParams(String brandId) {
        return brandId == null ? null : cacheParams.computeIfAbsent(brandId, id -> new CacheParams());
    }

    /**
     * Stores the brand's service map from the service-domain lookup. True when a map was already
     * stored and the new one differs from it, so the connection must start again with the new
     * domains.
     */
    public boolean isServiceMapChanged(String brandId, Map<String, String> serviceMap) {
        Brand brand = getBrand(brandId);
        if (brand == null) {
            return false;
        }
        Map<String, String> previous = brand.getServiceMap();
        Map<String, String> current = serviceMap == null ? Collections.emptyMap() : serviceMap;
        brand.setServiceMap(current);
        return !previous.isEmpty() && !previous.equals(current);
    }

    /**
     * The difference between the server's clock and the device's (ms), added to server times to
     * compare them with device times. The one offset the SDK keeps is app.util.Clock's; 0 until
     * it is learned.
     */
    public long getClockDiff(String brandId) {
        return Clock.applyOffset(0);
    }

    public void clear() {
        brands.clear();
        accounts.clear();
        cacheParams.clear();
    }
}

package cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The service-domain map the monitoring chain fetched for an account (service name to host).
 */
public class ParamsCache {

    private static final String CONNECTORS_DOMAIN_KEY = "acCdnDomain";

    private volatile Map<String, String> domains = Collections.emptyMap();

    public void store(HashMap<String, String> domains) {
        this.domains = domains;
    }

    /**
     * The host of the named service, or null when the map lacks it.
     */
    public String get(String service) {
        return domains.get(service);
    }

    /**
     * The host the account's connectors are read from.
     */
    public String getDomain() {
        return get(CONNECTORS_DOMAIN_KEY);
    }
}

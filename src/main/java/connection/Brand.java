package connection;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One brand (account) registered with BrandManager: its id, whether it is in the foreground or
 * reconnecting, and the service domains of its service map ("msgHist", "acCdnDomain", "pusher", ...).
 */
public class Brand {

    private final String id;
    private volatile boolean reconnecting;
    private volatile boolean foreground;
    private volatile Map<String, String> serviceMap = Collections.emptyMap();

    public Brand(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public Map<String, String> getServiceMap() {
        return serviceMap;
    }

    public void setServiceMap(Map<String, String> serviceMap) {
        this.serviceMap = serviceMap == null ? Collections.emptyMap() : new HashMap<>(serviceMap);
    }

    @Override
    public String toString() {
        return "Brand{" + id + "}";
    }
}

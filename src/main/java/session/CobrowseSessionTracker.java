package session;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The brands whose co-browse screen is open.
 */
public final class CobrowseSessionTracker {

    private static final Set<String> ACTIVE = ConcurrentHashMap.newKeySet();

    private CobrowseSessionTracker() {
    }

    public static void setActive(String brandId, Boolean active) {
        if (Boolean.TRUE.equals(active)) {
            ACTIVE.add(brandId);
        } else {
            ACTIVE.remove(brandId);
        }
    }

    public static boolean isActive(String brandId) {
        return ACTIVE.contains(brandId);
    }
}

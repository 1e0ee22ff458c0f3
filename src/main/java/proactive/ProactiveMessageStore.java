package proactive;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The ids of the pending proactive messages fetched per brand, and of those being deleted.
 */
public final class ProactiveMessageStore {

    public static final ProactiveMessageStore instance = new ProactiveMessageStore();

    private final Map<String, Set<String>> pending = new HashMap<>();
    private final Map<String, Set<String>> deleting = new HashMap<>();
    private boolean clearOthers;

    private ProactiveMessageStore() {
    }

    /**
     * Records the ids fetched for a brand, replacing the earlier ones.
     */
    public synchronized void savePending(String brandId, Set<String> ids) {
        pending.put(brandId, new HashSet<>(ids));
    }

    /**
     * The pending ids of every brand that are not in the given set.
     */
    public synchronized Set<String> getOtherIds(Set<String> ids) {
        Set<String> others = new HashSet<>();
        for (Set<String> brandIds : pending.values()) {
            others.addAll(brandIds);
        }
        others.removeAll(ids);
        return others;
    }

    /**
     * The ids are being deleted on the server: they are no longer pending.
     */
    public synchronized void markPendingDeletion(String brandId, Set<String> ids) {
        Set<String> brandPending = pending.get(brandId);
        if (brandPending != null) {
            brandPending.removeAll(ids);
        }
        Set<String> brandDeleting = deleting.get(brandId);
        if (brandDeleting == null) {
            brandDeleting = new HashSet<>();
            deleting.put(brandId, brandDeleting);
        }
        brandDeleting.addAll(ids);
    }

    /**
     * Forgets the brand's deletions.
     */
    public synchronized void clearAcknowledged(String brandId) {
        deleting.remove(brandId);
    }

    public synchronized boolean shouldClearOthers() {
        return clearOthers;
    }

    public synchronized void setShouldClearOthers(boolean clearOthers) {
        this.clearOthers = clearOthers;
    }
}

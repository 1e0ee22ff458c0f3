package storage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory tokens (event ids of messages sent while the session was pending) per contact key.
 */
public class ConversationStore {

    private final Map<String, Set<String>> tokens = new ConcurrentHashMap<>();

    public ConversationStore() {
    }

    /**
     * True while the contact has tokens stored, i.e. messages still waiting for the session.
     */
    public boolean hasContactSession(String contactKey) {
        Set<String> stored = tokens.get(contactKey);
        return stored != null && !stored.isEmpty();
    }

    /**
     * A copy of the contact's tokens; empty when there are none.
     */
    public Set<String> getTokens(String contactKey) {
        Set<String> stored = tokens.get(contactKey);
        return stored == null ? new HashSet<>() : new HashSet<>(stored);
    }

    public void putTokens(String contactKey, Set<String> tokens) {
        this.tokens.put(contactKey, new HashSet<>(tokens));
    }
}

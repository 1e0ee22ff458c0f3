package core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The ids (brand or dialog) for which the consumer currently holds a valid token.
 */
public final class ConsumerTokenStore {

    private static final ConsumerTokenStore INSTANCE = new ConsumerTokenStore();

    private final Set<String> ids = Collections.synchronizedSet(new HashSet<>());

    private ConsumerTokenStore() {
    }

    public static ConsumerTokenStore getInstance() {
        return INSTANCE;
    }

    public boolean contains(String id) {
        return ids.contains(id);
    }

    /** The consumer got a valid token for id. */
    public void add(String id) {
        ids.add(id);
    }

    /** The consumer signed out: no token is valid any more. */
    public void clear() {
        ids.clear();
    }
}

package commands;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The event ids whose delivery was already acknowledged in this foreground session. Cleared when
 * the app goes to the background.
 */
public final class AcknowledgementTracker {

    public static final AcknowledgementTracker instance = new AcknowledgementTracker();

    private final Set<String> acknowledged = Collections.synchronizedSet(new HashSet<>());

    private AcknowledgementTracker() {
    }

    public void clear() {
        acknowledged.clear();
    }
}

/*
 * Produces random UUID strings and a counter id that is saved to preferences after every
 * increment, so numbering continues across restarts.
 */
package app.util;

import androidx.annotation.NonNull;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import preferences.PreferenceManager;

public abstract class IdGenerator {
    private static PreferenceManager prefs = PreferenceManager.getInstance();

    /**
     * Generates a UUID as a random string.
     *
     * @return A UUID as a random string.
     */
    @NonNull
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    private static volatile AtomicLong counter;

    /**
     * Generate strictly incremental unique id.
     */
    public static long nextUniqueId() {
        // Double-checked lazy load. The counter starts from the stored value, or 0 if none, so the
        // first id on a fresh install is 1.
        if (counter == null) {
            synchronized (IdGenerator.class) {
                if (counter == null) {
                    long id = prefs.getLong("unique_key",
                            "UniqueID", 0);
                    counter = new AtomicLong(id);
                }
            }
        }

        long id;
        // Incrementing and saving under one lock keeps the stored value equal to the latest id
        // handed out.
        synchronized (IdGenerator.class) {
            id = counter.incrementAndGet();
            prefs.putLong("unique_key", "UniqueID", id);
        }
        return id;
    }
}

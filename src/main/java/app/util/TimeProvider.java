/*
 * Wraps the wall clock as a singleton for reading now and the milliseconds elapsed since an
 * earlier time.
 */
package app.util;

public final class TimeProvider {
    public static final TimeProvider INSTANCE = new TimeProvider();

    private TimeProvider() {}

    public final long now() {
        return System.currentTimeMillis();
    }

    public final long elapsedSince(long timeSince) {
        return this.now() - timeSince;
    }
}

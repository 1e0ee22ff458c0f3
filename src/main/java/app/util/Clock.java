package app.util;

/**
 * Keeps an offset that is added to the device time.
 */
public abstract class Clock {

    /**
     * Null until setOffset is first called, and treated as a zero offset until then.
     */
    private static Long offsetMillis;

    /**
     * The argument is stored as the offset itself and added to later device times.
     */
    public static void setOffset(long deviceTimeMillis) {
        offsetMillis = deviceTimeMillis;
    }

    public static long applyOffset(long deviceTimeMillis) {
        return deviceTimeMillis + (offsetMillis == null ? 0 : offsetMillis);
    }

    public static long nowWithOffset() {
        return applyOffset(System.currentTimeMillis());
    }
}

package colors;

/**
 * Colours derived from values.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * An opaque colour that stays the same for the same timestamp: its low 24 bits.
     */
    public static int fromTimestamp(long timestamp) {
        return 0xFF000000 | (int) (timestamp & 0xFFFFFF);
    }
}

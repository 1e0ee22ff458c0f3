package app.accessibility;

/**
 * Numbers written as text in structured content.
 */
public final class NumberParser {

    private NumberParser() {
    }

    /**
     * The fallback for a null or unreadable value.
     */
    public static float parseFloat(String value, float fallback) {
        try {
            return Float.parseFloat(value);
        } catch (NullPointerException | NumberFormatException e) {
            return fallback;
        }
    }
}

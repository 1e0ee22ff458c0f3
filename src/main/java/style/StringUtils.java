package style;

/**
 * Null-safe text checks.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null and for text of white space only.
     */
    public static boolean isBlank(CharSequence value) {
        return value == null || value.toString().trim().isEmpty();
    }
}

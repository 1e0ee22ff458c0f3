package text;

/**
 * Null-safe string comparisons.
 */
public final class StringChecks {

    private StringChecks() {
    }

    /**
     * True when both are null or both are equal, ignoring case when asked.
     */
    public static boolean matches(String value, String other, boolean ignoreCase) {
        if (value == null || other == null) {
            return value == other;
        }
        return ignoreCase ? value.equalsIgnoreCase(other) : value.equals(other);
    }
}

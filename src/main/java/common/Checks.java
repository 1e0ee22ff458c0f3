package common;

/**
 * Argument checks and null-safe equality.
 */
public final class Checks {

    private Checks() {
    }

    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }

    /**
     * The value, or a NullPointerException naming the expression that gave null.
     */
    public static <T> T requireNonNullValue(T value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
        return value;
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}

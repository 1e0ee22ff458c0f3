package app.errors;

/**
 * Sorts request failures.
 */
public final class ErrorUtils {

    /** Response code of a request refused for an expired or missing authentication. */
    private static final int UNAUTHORIZED = 401;

    private ErrorUtils() {
    }

    /**
     * True for a failure that a new authentication can fix, after which the request may run
     * again: a server failure with code 401.
     */
    public static boolean isRetryable(Throwable error) {
        return error instanceof ErrorWrapper && ((ErrorWrapper) error).getCode() == UNAUTHORIZED;
    }
}

/*
 * Each static method forwards its arguments unchanged to the Logger method of the same name and
 * signature, so output, tags and masking come out just as they do there; the class keeps no state
 * of its own.
 */
package logging;

import errors.ErrorCode;

/**
 * Static short-cut to {@link Logger}, kept for the callers that name it.
 */
public final class AppLog {

    /**
     * The private constructor means the class is only reached through its static methods.
     */
    private AppLog() {
    }

    public static void debug(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void warn(String tag, String message) {
        Logger.warn(tag, message);
    }

    public static void warn(String tag, String message, Throwable cause) {
        Logger.warn(tag, message, cause);
    }

    public static void error(String tag, String message, Throwable cause) {
        Logger.error(tag, message, cause);
    }

    public static void error(String tag, ErrorCode code, String message, Throwable cause) {
        Logger.error(tag, code, message, cause);
    }

    public static String mask(Object value) {
        return Logger.mask(value);
    }
}

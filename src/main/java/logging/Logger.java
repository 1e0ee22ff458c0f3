package logging;

import android.util.Log;

import errors.ErrorCode;

/**
 * The SDK's one logger. Everything goes to android.util.Log under the caller's tag; an error code
 * or a category, where given, is written in front of the message.
 * <p>
 * The static methods are the API. The fields below all hold the one instance, so that callers
 * written as {@code Logger.appLog.debug(...)}, {@code Logger.INSTANCE.warn(...)} and so on reach
 * the same methods. d/i/w/e and warning are instance methods, called through {@code Logger.ALL},
 * {@code Logger.log} and {@code Logger.appLog} (also from Kotlin, which cannot call a static
 * method through an instance).
 */
public final class Logger {

    public static final Logger INSTANCE = new Logger();
    public static final Logger instance = INSTANCE;
    public static final Logger appLog = INSTANCE;
    public static final Logger AppLog = INSTANCE;
    public static final Logger log = INSTANCE;
    public static final Logger ALL = INSTANCE;

    /** What mask() and its aliases write in place of a sensitive value. */
    private static final String MASKED = "********";

    private Logger() {
    }

    // ---- verbose / debug / info ----

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void log(String tag, LogCategory category, String message) {
        Log.i(tag, withCategory(category, message));
    }

    // ---- warnings ----

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }

    public static void warn(String tag, LogCategory category, String message) {
        Log.w(tag, withCategory(category, message));
    }

    public static void warn(String tag, ErrorCode code, String message) {
        Log.w(tag, withCode(code, message));
    }

    public static void warnWithCause(String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }

    // ---- errors ----

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

    public static void error(String tag, ErrorCode code, String message) {
        Log.e(tag, withCode(code, message));
    }

    public static void error(String tag, ErrorCode code, String message, Throwable cause) {
        Log.e(tag, withCode(code, message), cause);
    }

    public static void errorWithThrowable(String tag, ErrorCode code, String message, Throwable cause) {
        error(tag, code, message, cause);
    }

    public static void errorWithCause(String tag, String message, Throwable cause) {
        error(tag, message, cause);
    }

    public static void exception(String tag, String message, Throwable cause) {
        error(tag, message, cause);
    }

    public static void exception(String tag, ErrorCode code, String message, Throwable cause) {
        error(tag, code, message, cause);
    }

    public static void logException(String tag, String message, Throwable cause) {
        error(tag, message, cause);
    }

    public static void logException(String tag, ErrorCode code, String message, Throwable cause) {
        error(tag, code, message, cause);
    }

    public static void logCategorizedException(String tag, LogCategory category, ErrorCode code, String message,
                                               Throwable cause) {
        error(tag, code, withCategory(category, message), cause);
    }

    public static void logError(String tag, ErrorCode code, String message) {
        error(tag, code, message);
    }

    public static void reportError(String tag, ErrorCode code, String message) {
        error(tag, code, message);
    }

    // ---- short forms, reached through an instance ----

    public void d(String tag, String message) {
        debug(tag, message);
    }

    public void i(String tag, String message) {
        info(tag, message);
    }

    public void w(String tag, String message) {
        warn(tag, message);
    }

    public void w(String tag, ErrorCode code, String message) {
        warn(tag, code, message);
    }

    public void e(String tag, String message, Throwable cause) {
        error(tag, message, cause);
    }

    public void e(String tag, ErrorCode code, String message, Throwable cause) {
        error(tag, code, message, cause);
    }

    public void warning(String tag, String message) {
        warn(tag, message);
    }

    public void warning(String tag, LogCategory category, ErrorCode code, String message) {
        warn(tag, code, withCategory(category, message));
    }

    // ---- sensitive values ----

    /**
     * Stands in for a sensitive value (tokens, consumer data, server payloads) in a log line, so the
     * value itself never reaches the log.
     */
    public static String mask(Object value) {
        return value == null ? "null" : MASKED;
    }

    public static String describe(Object value) {
        return mask(value);
    }

    public static String toLoggable(Object value) {
        return mask(value);
    }

    public static String redact(Object value) {
        return mask(value);
    }

    private static String withCode(ErrorCode code, String message) {
        return code + ": " + message;
    }

    private static String withCategory(LogCategory category, String message) {
        return "[" + category + "] " + message;
    }
}

/*
 * Lazily created singleton log wrapper that forwards verbose, debug, info and warn messages to a
 * LogBackend only while enabled, and it starts disabled. The formatted variants build their string
 * with the English locale only after the enabled check, so disabled logging skips the formatting
 * work. The public constructor allows a separate instance with its own backend.
 */
package logging;

import java.util.Locale;

public class DebugLogger {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DebugLogger instance;
    private boolean enabled = false;
    private final LogBackend delegate;

    public DebugLogger(LogBackend delegate) {
        // A null backend falls back to the default one, which is how the private constructor and
        // the singleton get theirs.
        this.delegate = delegate == null ? LogBackend.getDefault() : delegate;
    }

    private DebugLogger() {
        this(null);
    }

    public static DebugLogger getInstance() {
        if (instance == null) {
            synchronized (DebugLogger.class) {
                if (instance == null) {
                    instance = new DebugLogger();
                }
            }
        }
        return instance;
    }

    public void verbose(String message) {
        if (enabled) delegate.verbose(message);
    }

    public void verboseFormatted(String format, Object... args) {
        if (enabled) delegate.verbose(String.format(Locale.ENGLISH, format, args));
    }

    public void debug(String message) {
        if (enabled) delegate.debug(message);
    }

    public void debugFormatted(String format, Object... args) {
        if (enabled) delegate.debug(String.format(Locale.ENGLISH, format, args));
    }

    public void info(String message) {
        if (enabled) delegate.info(message);
    }

    public void infoFormatted(String format, Object... args) {
        if (enabled) delegate.info(String.format(Locale.ENGLISH, format, args));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void warn(String message) {
        if (enabled) delegate.warn(message);
    }

    public void warnFormatted(String format, Object... args) {
        if (enabled) delegate.warn(String.format(Locale.ENGLISH, format, args));
    }
}

package content;

import logging.LogLevel;

/**
 * Hears what the structured-content controller logs.
 */
public interface StructuredContentLog {
    void log(LogLevel level, String message);
}

package logging;

/**
 * Area of the SDK a log line belongs to; written in front of the message.
 */
public enum LogCategory {
    DIALOGS,
    LOGIN
}

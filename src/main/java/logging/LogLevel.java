package logging;

/**
 * Levels of the messages that the structured-content and appointment parts hand to the app's
 * loggers.
 */
public enum LogLevel { VERBOSE, DEBUG, INFO, WARNING, ERROR }

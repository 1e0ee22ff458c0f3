package messaging.core;

/**
 * Kind of failure a start-up task or the messaging layer reports to its listener.
 */
public enum ErrorType {
    CSDS,
    IDP,
    INVALID_CERTIFICATE,
    INVALID_SDK_VERSION,
    TIMEOUT,
    UNKNOWN
}

package messaging.core;

/**
 * The start-up task that reported a failure.
 */
public enum TaskType {
    CSDS,
    GET_PENDING_PRMSG,
    IDP,
    INVALID_CERTIFICATE,
    OPEN_SOCKET,
    VERSION
}

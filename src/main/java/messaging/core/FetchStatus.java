package messaging.core;

/**
 * Progress of a task or a dialog fetch.
 */
public enum FetchStatus {
    CREATED,
    STARTED,
    SUCCESS,
    FAILURE
}

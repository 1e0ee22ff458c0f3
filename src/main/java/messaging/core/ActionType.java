package messaging.core;

/**
 * The session step that failed, as given to InitStepListener.onFailure. A failed ConnectionStep
 * is reported as the ActionType of the same name.
 */
public enum ActionType {
    QUERY_MESSAGES,
    LOAD_CONFIG,
    REGISTER_DEVICE,
    CHECK_NETWORK,
    SUBSCRIBE,
    AUTH
}

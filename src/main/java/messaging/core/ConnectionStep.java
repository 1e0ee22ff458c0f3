package messaging.core;

/**
 * The session step that failed in a ControllerTask; reported as the ActionType of the same name.
 */
public enum ConnectionStep {
    LOAD_CONFIG,
    REGISTER_DEVICE,
    CHECK_NETWORK,
    SUBSCRIBE,
    AUTH
}

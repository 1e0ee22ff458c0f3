package sdk;

/**
 * Whether the conversation screen shows the conversation as open or closed.
 */
public enum ConnectionState {
    OPEN,
    CLOSE
}

package model;

/**
 * Why a conversation or dialog was closed. Stored by ordinal.
 */
public enum ConversationCloseReason {
    AGENT,
    CONSUMER,
    SYSTEM,
    TIMEOUT
}

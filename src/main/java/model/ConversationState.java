package model;

/**
 * State of a conversation. Stored in the conversations table by ordinal.
 */
public enum ConversationState {
    OPEN,
    CLOSE,
    LOCKED,
    PENDING,
    QUEUED,
    OFFLINE;

    /**
     * The state stored under the given ordinal; null for -1 (no state) or any other unknown value.
     */
    public static ConversationState fromOrdinal(int ordinal) {
        if (ordinal < 0 || ordinal >= values().length) {
            return null;
        }
        return values()[ordinal];
    }
}

package model;

/**
 * State of a dialog. Stored in the dialogs table by ordinal.
 */
public enum DialogState {
    OPEN,
    CLOSE,
    LOCKED,
    PENDING,
    QUEUED;

    /**
     * The dialog state matching a conversation state of the same name; null for null or a state a
     * dialog does not have (OFFLINE).
     */
    public static DialogState from(ConversationState state) {
        if (state == null) {
            return null;
        }
        for (DialogState value : values()) {
            if (value.name().equals(state.name())) {
                return value;
            }
        }
        return null;
    }
}

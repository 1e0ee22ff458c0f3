package ams.dialogs;

import model.ConversationCloseReason;
import model.ConversationState;

/**
 * Summary of a conversation handed to the host app's listener.
 */
public class ConversationInfo {

    public String conversationId;
    public ConversationState state;
    public String brandId;
    public long startTimestamp;
    public long endTimestamp;
    public ConversationCloseReason closeReason;

    public ConversationInfo() {
    }
}

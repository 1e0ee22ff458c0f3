/*
 * Record of one history conversation, filled through its public fields; consumer starts as empty
 * role lists, while state, both close reasons and dialogs start null.
 */
package model;

/**
 * A conversation from the history service.
 */
public class IncaConversation {

    public String conversationId;
    public ConsumerInfo consumer = new ConsumerInfo();
    public ConversationState state;
    public ConversationCloseReason closeReason;
    public ConversationCloseReason conversationCloseReason;
    public long startTime;
    public long endTime;
    public long lastActivity;
    public DialogPayload[] dialogs;

    public ConversationState getState() {
        return state;
    }
}

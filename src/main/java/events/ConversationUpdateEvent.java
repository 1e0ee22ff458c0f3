package events;

import model.ConversationCloseReason;

/**
 * A conversation that was updated or closed, with its close reason (null when not closed).
 */
public class ConversationUpdateEvent {

    private final String conversationId;
    private ConversationCloseReason closeReason;

    public ConversationUpdateEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public ConversationCloseReason getCloseReason() {
        return closeReason;
    }

    public void setCloseReason(ConversationCloseReason closeReason) {
        this.closeReason = closeReason;
    }
}

package model;

/**
 * The details of a conversation in a change notification.
 */
public class ConversationDetails {

    /**
     * Time to respond of the conversation: a TtrType name and its timeout.
     */
    public static class Ttr {
        public String type;
        public long timeoutSeconds;
    }

    public static class SequenceInfo {
        public long sequence;
    }

    public ConversationState state;
    public ConsumerInfo consumer = new ConsumerInfo();
    public Ttr ttr;
    public ConversationCloseReason closeReason;
    public ConversationCloseReason conversationCloseReason;
    public long startTime;
    public long lastActivity;
    public long version;
    public SequenceInfo sequenceInfo;
    public DialogPayload[] dialogs;

    public ConversationState getState() {
        return state;
    }
}

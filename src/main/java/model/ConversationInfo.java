package model;

/**
 * One conversation in a change notification.
 */
public class ConversationInfo {

    public String conversationId;
    public ConversationDetails details;
}

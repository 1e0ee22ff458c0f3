package model;

/**
 * One change of a conversation change notification: its type (UPSERT, DELETE, ...) and the
 * conversation.
 */
public class MessageWrapper {

    public String type;
    public ConversationInfo info;
}

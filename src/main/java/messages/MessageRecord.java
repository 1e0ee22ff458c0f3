package messages;

import model.MessageParams;

/**
 * One message event of a dialog as the server returns it in a query: ids, server sequence (-1
 * when it has none), originator and role, time and content.
 */
public class MessageRecord {

    public String eventId;
    public String dialogId;
    public String conversationId;
    public int sequence = -1;
    public String originatorId;
    public MessageParams.ParticipantRole role;
    public long timestamp;
    public String text;
    public String contentType;
    public String metadata;
    /**
     * A file message's path at the files service and its preview (a data URI); null otherwise.
     */
    public String fileUrl;
    public String filePreview;
}

/*
 * Holds one dialog message in memory and maps it from a messages-table row. Both enums are
 * persisted as ordinals, with -1 standing for none. ConversationManager writes rows from these
 * getters, reads them back through the Cursor constructor, decrypts text and metadata afterwards,
 * and sets the row id after insertion.
 */
package ams.dialogs;

import android.database.Cursor;

import encoding.EncodingVersion;

/**
 * One message of a dialog as stored in the messages table.
 */
public class ChatMessage {

    /**
     * Who or what a message comes from and what it carries.
     */
    public enum ConsumerType {
        /**
         * Persisted by ordinal in the "type" column: appending a constant keeps stored rows
         * meaning the same, while inserting or reordering constants changes what existing rows
         * read as.
         */
        CONSUMER,
        CONSUMER_MASKED,
        CONSUMER_IMAGE,
        CONSUMER_IMAGE_MASKED,
        CONSUMER_DOCUMENT,
        CONSUMER_VOICE,
        CONSUMER_URL,
        CONSUMER_URL_MASKED,
        CONSUMER_FORM,
        AGENT,
        AGENT_DOCUMENT,
        AGENT_FORM,
        AGENT_STRUCTURED_CONTENT,
        BOT_DOCUMENT,
        BRAND,
        SYSTEM_MASKED,
        SYSTEM_RESOLVED,
        AGENT_URL,
        BOT_URL,
        AGENT_MARKDOWN_HYPERLINK,
        BOT_MARKDOWN_HYPERLINK,
        BOT_STRUCTURED_CONTENT;

        /**
         * True for the types whose content was masked before sending.
         */
        public static boolean isMasked(ConsumerType type) {
            // Four types count as masked; SYSTEM_RESOLVED and the unmasked consumer types do not.
            return type == CONSUMER_MASKED || type == CONSUMER_IMAGE_MASKED || type == CONSUMER_URL_MASKED
                    || type == SYSTEM_MASKED;
        }
    }

    /**
     * Delivery state of a message. Stored by ordinal.
     */
    public enum MessageState {
        /**
         * The ordinal goes to the "status" column, and the store's SQL filters compare against the
         * PENDING, QUEUED and OFFLINE ordinals, so this order must stay fixed.
         */
        PENDING,
        QUEUED,
        OFFLINE,
        SUBMITTED,
        RECEIVED,
        READ,
        ERROR,
        /**
         * A form message whose form was opened, or that expired.
         */
        VIEWED,
        EXPIRED
    }

    /**
     * -1 until the row is inserted; storeMessage then sets the new row id through setId.
     */
    private long id = -1;
    private String consumerName;
    private String senderId;
    private String text;
    private long timestamp;
    private String dialogId;
    private String conversationId;
    private String eventId;
    private ConsumerType type;
    private MessageState state;
    /**
     * -1 when no server sequence is known.
     */
    private int serverSequence = -1;
    private String contentType;
    private String metadata;
    private EncodingVersion encodingVersion;

    /**
     * Builds a message with no row id, sequence or content type; those keep their defaults.
     */
    public ChatMessage(String consumerName, String text, long timestamp, String dialogId, String eventId,
                       ConsumerType type, MessageState state, EncodingVersion encodingVersion) {
        this.consumerName = consumerName;
        this.text = text;
        this.timestamp = timestamp;
        this.dialogId = dialogId;
        this.eventId = eventId;
        this.type = type;
        this.state = state;
        this.encodingVersion = encodingVersion;
    }

    public ChatMessage(String consumerName, String text, long timestamp, String dialogId, String eventId,
                       ConsumerType type, MessageState state, int serverSequence, String contentType,
                       EncodingVersion encodingVersion) {
        // Delegates first so the shared fields are set, then adds the server sequence and content
        // type.
        this(consumerName, text, timestamp, dialogId, eventId, type, state, encodingVersion);
        this.serverSequence = serverSequence;
        this.contentType = contentType;
    }

    /**
     * Reads a row of the messages table; text and metadata as stored (ConversationManager
     * decrypts them).
     */
    ChatMessage(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.eventId = cursor.getString(cursor.getColumnIndex("eventId"));
        this.dialogId = cursor.getString(cursor.getColumnIndex("dialogId"));
        this.consumerName = cursor.getString(cursor.getColumnIndex("originatorId"));
        this.text = cursor.getString(cursor.getColumnIndex("text"));
        this.metadata = cursor.getString(cursor.getColumnIndex("metadata"));
        this.contentType = cursor.getString(cursor.getColumnIndex("contentType"));
        this.timestamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
        this.serverSequence = cursor.getInt(cursor.getColumnIndex("serverSequence"));
        int typeInt = cursor.getInt(cursor.getColumnIndex("type"));
        // A stored -1 (written for a null type) or any out-of-range value reads back as null
        // instead of throwing; for example, -1 fails typeInt >= 0 and yields null.
        this.type = typeInt >= 0 && typeInt < ConsumerType.values().length ? ConsumerType.values()[typeInt] : null;
        int stateInt = cursor.getInt(cursor.getColumnIndex("status"));
        this.state = stateInt >= 0 && stateInt < MessageState.values().length ? MessageState.values()[stateInt] : null;
        int encInt = cursor.getInt(cursor.getColumnIndex("encryptVer"));
        // Indexes EncodingVersion directly by the stored ordinal; rows written by
        // ConversationManager carry a valid ordinal, which is NONE when the message had no
        // version.
        this.encodingVersion = EncodingVersion.values()[encInt];
    }

    public long getId() {
        return id;
    }

    /**
     * Package-private, so the row id is assigned from within this package when the row is
     * inserted.
     */
    void setId(long id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public String getConsumerName() {
        return consumerName;
    }

    /**
     * senderId is kept only in memory; no column is read or written for it.
     */
    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getText() {
        return text;
    }

    /**
     * Package-private so the reader can swap the stored encrypted text for the decrypted text.
     */
    void setText(String text) {
        this.text = text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDialogId() {
        return dialogId;
    }

    /**
     * Returns this so that setters can be chained.
     */
    public ChatMessage setDialogId(String dialogId) {
        this.dialogId = dialogId;
        return this;
    }

    public String getConversationId() {
        return conversationId;
    }

    public ChatMessage setConversationId(String conversationId) {
        this.conversationId = conversationId;
        return this;
    }

    public ConsumerType getMessageType() {
        return type;
    }

    public MessageState getMessageState() {
        return state;
    }

    public int getServerSequence() {
        return serverSequence;
    }

    public void setServerSequence(int serverSequence) {
        this.serverSequence = serverSequence;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public EncodingVersion getEncodingVersion() {
        return encodingVersion;
    }

    @Override
    public String toString() {
        return "ChatMessage: {eventId: " + eventId + ", dialogId: " + dialogId + ", type: " + type + ", state: " + state
                + ", sequence: " + serverSequence + "}";
    }
}

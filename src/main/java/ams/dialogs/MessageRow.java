package ams.dialogs;

/**
 * A stored message as a conversation row shows it: the message and the participant who sent it
 * (null when not known).
 */
public class MessageRow {

    private final ChatMessage message;
    private final Participant sender;
    private FileRecord file;

    public MessageRow(ChatMessage message, Participant sender) {
        this.message = message;
        this.sender = sender;
    }

    /**
     * The stored file of a file message, or null.
     */
    public FileRecord getFileMessage() {
        return file;
    }

    public MessageRow setFileMessage(FileRecord file) {
        this.file = file;
        return this;
    }

    public ChatMessage getMessagingChatMessage() {
        return message;
    }

    public String getSenderName() {
        return sender == null ? null : sender.getName();
    }

    public String getAvatarUrl() {
        return sender == null ? null : sender.getAvatarUrl();
    }
}

package command;

import android.content.ContentValues;

/**
 * A write of two value sets at once: the message row, and the values applied to the other
 * messages of the batch.
 */
public class BatchCommand implements Command {

    private final ContentValues messageValues;
    private final ContentValues messagesValues;

    public BatchCommand(ContentValues messageValues, ContentValues messagesValues) {
        this.messageValues = messageValues;
        this.messagesValues = messagesValues;
    }

    @Override
    public int getType() {
        return 2;
    }

    public ContentValues getMessageValues() {
        return messageValues;
    }

    public ContentValues getMessagesValues() {
        return messagesValues;
    }
}

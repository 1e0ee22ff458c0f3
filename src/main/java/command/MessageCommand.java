/*
 * Holds the values of one message row as a Command of type 0.
 */
package command;

import android.content.ContentValues;

/**
 * The values of one message row.
 */
public class MessageCommand implements Command {

    private final ContentValues values;

    public MessageCommand(ContentValues values) {
        this.values = values;
    }

    @Override
    public int getType() {
        return 0;
    }

    /**
     * Returns the field itself, so changes made through it show in the command.
     */
    public ContentValues getValues() {
        return values;
    }
}

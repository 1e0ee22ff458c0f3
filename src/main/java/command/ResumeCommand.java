package command;

import android.content.ContentValues;

/**
 * The values of a message row whose sending is resumed.
 */
public class ResumeCommand implements Command {

    private final ContentValues values;

    public ResumeCommand(ContentValues values) {
        this.values = values;
    }

    @Override
    public int getType() {
        return 1;
    }

    public ContentValues getValues() {
        return values;
    }
}

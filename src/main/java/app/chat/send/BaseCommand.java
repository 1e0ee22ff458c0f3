package app.chat.send;

import infra.Command;
import infra.CommandResult;

public abstract class BaseCommand implements Command {
    /**
     * Always returns null, and setResult ignores its argument. Both are final, so subclasses
     * cannot change this.
     */
    public final CommandResult getResult() {
        return null;
    }

    public final void setResult(CommandResult result) {
    }
}

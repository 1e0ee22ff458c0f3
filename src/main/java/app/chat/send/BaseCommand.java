package app.chat.send;

import infra.Command;
import sdk.CommandResult;

public abstract class BaseCommand implements Command {
    private CommandResult result;

    /**
     * The result callback set by the caller, or null. Both accessors are final, so subclasses
     * cannot change this.
     */
    public final CommandResult getResult() {
        return result;
    }

    public final void setResult(CommandResult result) {
        this.result = result;
    }
}

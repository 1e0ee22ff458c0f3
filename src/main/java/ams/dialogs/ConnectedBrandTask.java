/*
 * Wraps a runnable as a command that checks the brand's connection when it executes, not when it
 * is built. A task queued while the brand was connected is therefore dropped, with a debug log, if
 * the socket has closed by the time it runs.
 */
package ams.dialogs;

import connection.ConversationStore;
import infra.Command;
import logging.Logger;

/**
 * Runs an action for a brand only while the brand's socket is connected.
 */
public class ConnectedBrandTask implements Command {

    private final ConversationStore connections;
    private final String brandId;
    private final Runnable action;

    public ConnectedBrandTask(ConversationStore connections, String brandId, Runnable action) {
        this.connections = connections;
        this.brandId = brandId;
        this.action = action;
    }

    @Override
    public void execute() {
        if (connections.isConnected(brandId)) {
            action.run();
        } else {
            Logger.debug("ConnectedBrandTask", "Brand " + brandId + " is not connected; skipped");
        }
    }
}

/*
 * Clears out pending work for the current brand. Message marking runs through a ConnectedBrandTask
 * built from the connection manager. Then the pending conversation is closed and the session state
 * is cleared, the task callback completes, and a conversation event is posted. All four stores are
 * taken from the controller when the task is constructed.
 */
package app.task;

import ams.dialogs.ConnectedBrandTask;
import ams.dialogs.ConversationRepository;
import ams.dialogs.DialogManager;
import ams.dialogs.ConversationManager;

import logging.Logger;

import connection.ConversationStore;

import messaging.core.MessagingController;

/*
    Mark all pending messages as failed
 */

public class HandlePendingMessagesTask extends ControllerTask {

    private ConversationManager messageStore;
    private DialogManager statusStore;
    private ConversationStore taskStore;
    private ConversationRepository dataStore;

    public HandlePendingMessagesTask(MessagingController controller) {

        messageStore = controller.conversationManager;
        dataStore = controller.consumerConversations;
        statusStore = controller.dialogManager;
        taskStore = controller.connectionManager;
    }

    private void markPendingAsFailed() {

        messageStore.markAllPendingAsFailed(brandId);
    }

    @Override
    public void execute() {

        Logger.appLog.debug("HandlePendingMessagesTask", "Running mark all pending messages as failed task...");

        // markPendingAsFailed is handed to ConnectedBrandTask as its action, bound to the
        // connection manager and brand id.
        ConnectedBrandTask task = new ConnectedBrandTask(taskStore, brandId, this::markPendingAsFailed);
        task.execute();
        dataStore.closePendingConversation(brandId);
        statusStore.clearSessionState(brandId);
        // The callback completes before the conversation event is posted, so anything reacting to
        // completion runs ahead of that event.
        callback.complete();
        dataStore.postConversationEvent(brandId);
    }
}

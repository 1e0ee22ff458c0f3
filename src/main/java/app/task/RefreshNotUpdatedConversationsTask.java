/*
 * Refreshes the brand's conversations that need updating. Through a ConnectedBrandTask it runs a
 * deferred query and triggers a UMS conversation fetch. Each returned conversation without a
 * pending closed refresh gets an update request recorded and is handed to a shared
 * FetchConversationManager. execute completes its callback right after starting the wrapper,
 * without waiting for the query or any refresh.
 */
package app.task;

import ams.dialogs.Conversation;
import ams.dialogs.ConnectedBrandTask;

import logging.Logger;

import messaging.core.MessagingController;

import java.util.List;

public class RefreshNotUpdatedConversationsTask extends ControllerTask {

    private final MessagingController controller;

    public RefreshNotUpdatedConversationsTask(MessagingController controller) {

        this.controller = controller;
    }

    private void startRefresh() {


        Logger.appLog.debug("RefreshNotUpdatedConversationsTask", "run RefreshNotUpdatedConversationsTask");

        // Results arrive later through onResult. The UMS fetch below is started right after the
        // query is executed, not after its results arrive.
        controller.consumerConversations.findConcurrentRequestsDeferred(brandId)
                .onResult(result -> refreshConversations((List<Conversation>) result))
                .execute();

        controller.consumerConversations.fetchUmsConversations(brandId);
    }

    private void refreshConversations(List<Conversation> conversationList) {

        // One manager serves every conversation in the list; it is created even when the list
        // turns out empty.
        FetchConversationManager fetchManager = new FetchConversationManager(controller);

        // A null or empty result logs and returns without refreshing anything.
        if ((conversationList == null) || (conversationList.size() == 0)) {
            Logger.appLog.debug("RefreshNotUpdatedConversationsTask", "All conversation are up to date.");
            return;
        }

        for (Conversation conversation : conversationList) {

            // Conversations with a closed refresh already pending are skipped; the others get an
            // update request recorded with 0 before their refresh starts.
            if (controller.consumerConversations.isClosedRefreshPending(conversation.getConversationId())) {
                Logger.appLog.debug("RefreshNotUpdatedConversationsTask", "Conversation is already been refreshed: " + conversation.getConversationId());
            } else {
                Logger.appLog.debug("RefreshNotUpdatedConversationsTask", "refreshing conversation : " + conversation.getConversationId());
                String conversId = conversation.getConversationId();
                controller.consumerConversations.addUpdateRequest(conversId, 0);
                fetchManager.refreshConversation(conversation);
            }
        }
        // The count is the size of the whole list, including any skipped conversations.
        Logger.appLog.debug("RefreshNotUpdatedConversationsTask", "finished refreshing " + conversationList.size() + " conversations");
    }

    @Override
    public void execute() {

        ConnectedBrandTask task = new ConnectedBrandTask(controller.connectionManager, brandId, this::startRefresh);
        task.execute();
        callback.complete();
    }
}

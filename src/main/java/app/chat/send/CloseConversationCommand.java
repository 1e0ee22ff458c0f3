/*
 * execute looks up the brand's conversation in the repository, then either reports an error or
 * posts a close request, carrying the account and the conversation id, on the default event bus.
 * The request takes whatever callback is set at that moment, so setCallback must come before
 * execute for the answer to be heard.
 */
package app.chat.send;

import ams.dialogs.Conversation;
import ams.dialogs.ConversationRepository;

import core.ChatCallback;

import events.EventBus;

import infra.Command;

import logging.Logger;

import requests.CloseConversationRequest;

/**
 * Asks the server to close (resolve) the open conversation of a brand. The callback, if set,
 * hears the server's answer.
 */
public class CloseConversationCommand implements Command {

    private static final String TAG = "CloseConversationCommand";

    private final ConversationRepository conversationRepository;
    private final String brandId;
    private final String accountId;
    private ChatCallback callback;

    public CloseConversationCommand(ConversationRepository conversationRepository, String brandId, String accountId) {
        this.conversationRepository = conversationRepository;
        this.brandId = brandId;
        this.accountId = accountId;
    }

    public void setCallback(ChatCallback callback) {
        this.callback = callback;
    }

    @Override
    public void execute() {
        Conversation conversation = conversationRepository.getConversationByTarget(brandId);
        // When there is no conversation, nothing is posted. A set callback gets onError straight
        // away, on the calling thread.
        if (conversation == null) {
            Logger.warn(TAG, "No open conversation found. Aborting close conversation command.");
            if (callback != null) {
                callback.onError(new Exception("No open conversation for " + brandId));
            }
            return;
        }
        CloseConversationRequest request = new CloseConversationRequest(accountId, conversation.getConversationId());
        // The callback may be null. It is handed to the request as it is.
        request.setCallback(callback);
        EventBus.getDefault().post(request);
    }
}

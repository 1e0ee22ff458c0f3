/*
 * Posts a request on the event bus to change a conversation's TTR type, but only when the
 * repository reports an open conversation for the dialog id; otherwise it logs a warning and does
 * nothing.
 */
package app.chat.send;

import ams.dialogs.Conversation;
import ams.dialogs.ConversationRepository;

import model.TtrType;

import infra.Command;

import logging.Logger;

import events.EventBus;

import requests.ChangeTtrRequest;

public class ChangeConversationTTRCommand implements Command{

    private static final String TAG = "ChangeConversationTTRCommand";

    private final ConversationRepository conversationRepository;
    private String conversationId;
    private String dialogId;
    private TtrType ttrType;

    public ChangeConversationTTRCommand(ConversationRepository conversationRepository, String dialogId, String conversationId, TtrType ttrType) {
        this.conversationRepository = conversationRepository;
        this.dialogId = dialogId;
        this.conversationId = conversationId;
        this.ttrType = ttrType;
    }

    @Override
    public void execute() {
        if (!conversationRepository.isConversationOpen(dialogId)) {
            Logger.appLog.warn(TAG, "No open conversation found. aborting changing ttr type command");
        } else {
            Conversation activeConversation = conversationRepository.getConversation(dialogId);
            // The conversation id comes from the open conversation, not from the constructor.
            String contactId = activeConversation.getConversationId();

            // The constructor's conversationId goes first and the open conversation's id second;
            // the final argument is a literal 0 in every request built here.
            ChangeTtrRequest changeTtrReq = new ChangeTtrRequest(conversationId, contactId, ttrType,
                0);
            // Posting is the only effect; the command does not wait for or observe the outcome.
            EventBus.getDefault().post(changeTtrReq);
        }
    }
}
